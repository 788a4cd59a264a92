/*
 * Hosts every page in one content frame, and keeps the drawer, the bottom sheet and the toolbar
 * widgets that the pages reach through public fields and the Global registry. onCreate registers
 * the activity in Global and parses the comma-separated permission and upsell lists. It then wires
 * the drawer, hides the bottom sheet and opens the saved start page through changePage. changePage
 * checks PAGE_PERMISSIONS and the transit flag, builds a new fragment and hands it to showPage,
 * which records currentPage, checks the drawer row, hides the sheet and swaps the fragment. Some
 * fragment callbacks go through changePage and others call showPage directly, which makes no
 * permission check.
 */
package insight.streeteagle.m.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.adapters.MenuListAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.dispatch_section.Dispatch_Fragment;
import insight.streeteagle.m.fragments.About_Fragment;
import insight.streeteagle.m.fragments.Alert_Commercial_Fragment;
import insight.streeteagle.m.fragments.Alert_Fragment;
import insight.streeteagle.m.fragments.Bus_Fragment;
import insight.streeteagle.m.fragments.Clip_Fragment;
import insight.streeteagle.m.fragments.Control_Fragment;
import insight.streeteagle.m.fragments.FindNearestFragment;
import insight.streeteagle.m.fragments.History_Fragment;
import insight.streeteagle.m.fragments.Map_Fragment;
import insight.streeteagle.m.fragments.MyScoreFragment;
import insight.streeteagle.m.fragments.Report_fragment;
import insight.streeteagle.m.fragments.Settings_Fragment;
import insight.streeteagle.m.fragments.StartPageFragment;
import insight.streeteagle.m.fragments.Status_Fragment;
import insight.streeteagle.m.fragments.bottomsheet.BottomSheetFragment;
import insight.streeteagle.m.fragments.bottomsheet.OnFragmentInteractionListener;
import insight.streeteagle.m.fragments.bottomsheet.RecentFragment;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.maintenance.view.MaintenanceFragment;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;
import insight.streeteagle.m.workstatus.WorkStatusFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen: a navigation drawer of pages, a toolbar whose views the pages take over, and a
 * bottom sheet with the selected object's actions, controls and recent events. The drawer
 * positions are the page numbers used by changePage and the start page (1 Fleet Status,
 * 2 History, 7 Maintenance, 12 Bus).
 */
public class DrawerActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        Map_Fragment.OnHideShowListener, RecentFragment.OnFragmentActivityIntegration {

    /**
     * PAGES, PAGE_PERMISSIONS and PAGE_ICONS are parallel arrays of 17 entries indexed by drawer
     * position. Adding or moving a page means changing all three, the switch in changePage and the
     * numbers in startPage and in the callbacks.
     */
    private static final String[] PAGES = {"Map", "Fleet Status", "History", "Alerts", "Controls", "Dispatch",
            "Clips", "Maintenance", "Reports", "Work Status", "Find Nearest", "My Score", "Transit",
            "Preferences", "Start Page", "About", "Logout"};
    /* The permission name that each page needs, as the code checks it; null when none. */
    private static final String[] PAGE_PERMISSIONS = {null, null, "History", "Alert", "Controls", "Dispatch",
            "Clips", "Maintenance", null, null, null, null, "Bus", null, null, null, null};
    /**
     * Several icons are used by two pages: icon_location, icon_action and icon_controls each
     * appear twice.
     */
    private static final int[] PAGE_ICONS = {R.drawable.icon_location, R.drawable.icon_truck,
            R.drawable.icon_rotate_left_recent, R.drawable.icon_action, R.drawable.icon_controls,
            R.drawable.icon_mail, R.drawable.icon_play, R.drawable.icon_calender_check, R.drawable.icon_report,
            R.drawable.icon_workers, R.drawable.icon_location, R.drawable.icon_north_play, R.drawable.icon_tractor,
            R.drawable.icon_controls, R.drawable.icon_squre, R.drawable.icon_action, R.drawable.icon_parking};

    /**
     * The toolbar widgets are public so the hosted pages can fill, show and hide them; they are
     * found once in onCreate and are null before it.
     */
    public TextView history_title;
    public SearchableSpinner navSpinner;
    public AppCompatSpinner navAvailableObjSpinner;
    public ProgressBar navProgress;
    public ImageView showAllMap, imgStreetView;
    public FloatingActionButton currentLocationAction, directionLocationAction;
    /**
     * Holds the menu last passed to onCreateOptionsMenu; it stays null until the framework first
     * builds the menu.
     */
    public Menu myMenu;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private BottomSheetBehavior<View> bottomSheet;
    private BottomSheetFragment bottomSheetFragment;
    /**
     * Starts at -1, so no page counts as shown until the first showPage. When the start page is
     * refused, back still leads to changePage(0), because -1 is not 0.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        Global.setOrientationOnTab(this);
        ApplicationLogs.appendLogInFile(this.toString(), "onCreate()");
        // Other code reaches this activity through these static references. onDestroy clears
        // drawerAct only while it still points here, so a newer instance is not cleared.
        Global.drawerAct = this;
        Global.ACTIVITY_INSTANCE = this;
        Global.checkDayNightMode();
        // Must run before the changePage at the end of onCreate, which reads Global.permissions.
        // For example, "History, Alert" becomes [History, Alert] after trimming, and a null value
        // gives an empty list, so only pages with no permission name open.
        Global.permissions = splitList(Global.userInfo.getPermissions());
        Global.upShellLinks = splitList(Global.userInfo.getUpsellLinks());
        // The stop icon shapes of the route screens (MapStopDetail, RouteMap), by the SvgPath the server gives a stop
        Global.SVG_PATH_HASHMAP.put("pin", "M12,2C8.1,2 5,5.1 5,9C5,14.2 12,22 12,22C12,22 19,14.2 19,9C19,5.1 15.9,2 12,2Z");

        Toolbar toolbar = findViewById(R.id.drawer_toolbar);
        setSupportActionBar(toolbar);
        history_title = findViewById(R.id.history_title);
        navSpinner = findViewById(R.id.navSpinner);
        navAvailableObjSpinner = findViewById(R.id.navAvailableObjSpinner);
        navProgress = findViewById(R.id.navProgress);
        showAllMap = findViewById(R.id.showAllMap);
        imgStreetView = findViewById(R.id.streetViewEnable);
        currentLocationAction = findViewById(R.id.currentLocationAction);
        directionLocationAction = findViewById(R.id.directionLocationAction);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer button on the toolbar, and syncState matches its icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new MenuListAdapter(this, PAGES, null, PAGE_ICONS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes even when changePage ends in the no-permission dialog instead
                // of a page.
                drawerLayout.closeDrawer(GravityCompat.START);
                changePage(position);
            }
        });

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The sheet must be hideable for STATE_HIDDEN to be allowed. It starts hidden, and
        // onHideShowInteraction shows it when one object is chosen.
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetFragment = new BottomSheetFragment();
        // The fragment is kept in a field so onHideShowInteraction can refresh its tabs later.
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet, bottomSheetFragment).commit();

        // With no saved value, HOME_PAGE is used, which startPage turns into 0. The start page
        // still passes the permission check, so a saved page the user can no longer open shows the
        // dialog and no page.
        changePage(startPage(Global.mApplication.myPrefs().getString(Global.START_PAGE, Global.HOME_PAGE)));
    }

    /**
     * Splits on commas and trims each piece; for example, " Map , Bus" gives [Map, Bus].
     */
    private static ArrayList<String> splitList(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value != null) {
            for (String item : Arrays.asList(value.split(","))) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /* The page a START_PAGE value names; the map for HOME_PAGE or any other value. */
    private static int startPage(String name) {
        // Names must match exactly, including case, so "history" falls through to the map.
        switch (name) {
            case "Fleet Status":
                return 1;
            case "History":
                return 2;
            case "Maintenance":
                return 7;
            case "Bus":
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Opens the page at the given drawer position, or the code's own no-permission message when
     * the user's permissions do not allow it.
     */
    public void changePage(int position) {
        // Position must be 0 to 16; any other value throws ArrayIndexOutOfBoundsException here,
        // before the switch.
        String permission = PAGE_PERMISSIONS[position];
        // Transit (12) also needs the user's transit flag. Without the flag the dialog shows even
        // for a user holding ALL.
        boolean transitOnly = position == 12 && !Global.userInfo.getIsTransit();
        // "ALL" passes every named permission, and a null entry is never blocked. For example,
        // with permissions [History], position 3 finds no "Alert" and shows the dialog for
        // "Alert".
        if (transitOnly || (permission != null && !Global.permissions.contains("ALL") && !Global.permissions.contains(permission))) {
            Global.showDialogNoPermission(permission);
            return;
        }
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new Map_Fragment();
                break;
            case 1:
                fragment = new Status_Fragment();
                break;
            case 2:
                fragment = History_Fragment.newInstance(false);
                break;
            case 3:
                // Alerts pick one of two fragments by the retail flag.
                fragment = Global.userInfo.getIsRetail() ? new Alert_Fragment() : new Alert_Commercial_Fragment();
                break;
            case 4:
                fragment = new Control_Fragment();
                break;
            case 5:
                fragment = new Dispatch_Fragment();
                break;
            case 6:
                fragment = new Clip_Fragment();
                break;
            case 7:
                fragment = new MaintenanceFragment();
                break;
            case 8:
                fragment = new Report_fragment();
                break;
            case 9:
                fragment = new WorkStatusFragment();
                break;
            case 10:
                fragment = new FindNearestFragment();
                break;
            case 11:
                fragment = new MyScoreFragment();
                break;
            case 12:
                fragment = new Bus_Fragment();
                break;
            case 13:
                fragment = new Settings_Fragment();
                break;
            case 14:
                fragment = new StartPageFragment();
                break;
            case 15:
                fragment = new About_Fragment();
                break;
            default:
                // Position 16 (Logout) lands here; the return keeps showPage from running.
                logout();
                return;
        }
        showPage(position, fragment);
    }

    /**
     * Makes no permission check, so the callbacks that call it directly open their page for any
     * user.
     */
    private void showPage(int position, Fragment fragment) {
        currentPage = position;
        drawerList.setItemChecked(position, true);
        // Hiding the sheet on every switch means a new page starts without the previous object's
        // actions.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Invalidating the menu lets the new page's fragment build its own toolbar items.
        invalidateOptionsMenu();
    }

    /* Tells the server to stop sending pushes here, forgets the remembered login and goes back to the log-in screen. */
    private void logout() {
        // The unregister call runs on its own thread, off the main thread. Logout goes on without
        // waiting for it or reading its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebService.InvokeMethod("unregisterMobileDevice");
            }
        }).start();
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values when LoginScreen starts.
        getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", false).putString("password", "").apply();
        startActivity(new Intent(this, LoginScreen.class));
        // finish removes this activity, so back from the login screen does not return to the
        // drawer.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        myMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IS_FOREGROUND is true only between onResume and onPause of this activity.
        Global.IS_FOREGROUND = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.IS_FOREGROUND = false;
    }

    @Override
    protected void onDestroy() {
        if (Global.drawerAct == this) {
            Global.drawerAct = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer. An open drawer closes first, then an expanded sheet
        // collapses without hiding. Then any page other than the map goes back to the map through
        // changePage, and only on the map does the activity close.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (currentPage != 0) {
            changePage(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void fragmentInteractionHideShowListener(boolean hideMe) {
        // True expands the sheet and false collapses it; this callback never hides it.
        bottomSheet.setState(hideMe ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void fragmentInteractionStartPage(int id) {
        // The id is a drawer position, so it passes the same permission check as a drawer tap.
        changePage(id);
    }

    @Override
    public void fragmentInteractionFindNearest() {
        showPage(10, new FindNearestFragment());
    }

    @Override
    public void fragmentInteractionListenerMaintenance() {
        showPage(7, new MaintenanceFragment());
    }

    @Override
    public void fragmentInteractionListenerAlert() {
        // This always opens Alert_Fragment, while changePage picks by the retail flag.
        showPage(3, new Alert_Fragment());
    }

    @Override
    public void fragmentInteractionListenerHistory(boolean isVisible) {
        showPage(2, History_Fragment.newInstance(isVisible));
    }

    @Override
    public void fragmentInteractionListenerHistoryRecent(String startDate, String endDate) {
        // Built directly instead of through newInstance, so the dates picked in the recent list
        // reach the page as arguments.
        Fragment fragment = new History_Fragment();
        Bundle args = new Bundle();
        args.putString(History_Fragment.START_HISTORY_DATE, startDate);
        args.putString(History_Fragment.END_HISTORY_DATE, endDate);
        fragment.setArguments(args);
        showPage(2, fragment);
    }

    /*
     * "ALL" hides the bottom sheet; one object shows it collapsed, with its tabs refreshed for that
     * object. A sheet already shown stays as it is (a map refresh selects the object again).
     */
    @Override
    public void onHideShowInteraction(String showObjName) {
        // Compared without regard to case; any other name counts as one object.
        if (showObjName.equalsIgnoreCase(Global.ALL)) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // Read before the state change, so the X button is set only when the sheet was hidden
            // when the call arrived.
            boolean hidden = bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN;
            if (hidden) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // getView is null until the sheet fragment has made its view; in that case no tab is
            // refreshed.
            if (bottomSheetFragment.getView() != null) {
                if (hidden) {
                    bottomSheetFragment.hideXbutton(true);
                }
                // after the map has made the object GLOBAL_SELECTED_ITEM, which it does after this call
                bottomSheetFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // Global_tab is read when the posted task runs, not when the call arrives.
                        bottomSheetFragment.refreshSelectedTab(Global.Global_tab);
                    }
                });
            }
        }
    }

    @Override
    public void fragmentInteractionListenerSetting() {
        // Opens Preferences (13) through changePage.
        changePage(13);
    }
}
