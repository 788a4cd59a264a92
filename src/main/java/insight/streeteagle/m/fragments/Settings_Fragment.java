/*
 * Shows and edits the user's app preferences inside the drawer screen: onCreateView reads stored
 * values through Global.mApplication.myPrefs() to label the buttons, switches and cluster
 * checkbox, and each control writes its change back. Boolean toggles and menu picks go to the
 * "UserPreferences" file with commit(), while cluster layer lists are saved as JSON under
 * FILTERED_CLUSTER_LAYER with apply(). The cluster checkbox and the vehicle label switch turn each
 * other off, and both rewrite the shared Global.CLUSTER_FILTER_LIST, which the RecyclerView
 * adapter shows and reports back on through the onCheckedListener callbacks. Count buttons for
 * each object type are filled in onResume and open a filter screen, and the help and feedback
 * buttons open one shared feedback screen. The click and change handlers use the activity cached
 * in me by onCreateView, so they depend on that method having run.
 */
package insight.streeteagle.m.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.Feedback_Screen;
import insight.streeteagle.m.activitys.FilterAllVehiclesActivity;
import insight.streeteagle.m.adapters.ClusterLayeredListViewAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's onCheckedListener so that list rows can set the vehicle label switch
 * and the cluster checkbox; see unSelectVehicleMode and unSelectAllCluster at the end.
 */
public class Settings_Fragment extends Fragment implements ClusterLayeredListViewAdapter.onCheckedListener {
    /**
     * Mirrors the cluster_mode preference; the vehicle label listener reads it to decide whether
     * cluster mode must be turned off.
     */
    private boolean isClusterAvailble;
    private Switch vehicleLabelMode;
    private CheckBox allClusterChk;
    private boolean isFollowSelected = false;
    private Switch followSelectedMode;
    /**
     * Host activity, set in onCreateView and used as the Context for preferences, adapters,
     * intents and popup menus in the handlers below.
     */
    private AppCompatActivity me;
    private Button startScreen, mapType, refreshRate, nightMode, feedback, help, vehFilter, scannedAssetFilter,
            workerFilter, pulsedAssetFilter, locationFilter;
    private LinearLayout vehicleLayout, scannedAssetLayout, pulseAssetLayout, workerLayout, locationLayout;
    /**
     * Night mode as read from night_mode in onCreateView; values other than AUTO, OFF or ON fall
     * back to an AUTO label.
     */
    private String modeType = "AUTO";
    private RecyclerView clusterSettingListView;
    private LinearLayoutManager linearLayoutManager;
    private ClusterLayeredListViewAdapter clusterListViewAdapter;
    /**
     * Mirrors vehicle_label_mode; onCheckChangeListener reads it when the cluster checkbox is
     * cleared, to choose between unchecking the vehicle layer and resetting the whole list.
     */
    private boolean isVehicleLabel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds every control, restores its saved state and wires listeners inside one try block, so
     * an exception anywhere in it leaves the later controls unbound or unlabeled; the cluster list
     * setup after the block still runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_frag, container, false);
        ApplicationLogs.appendLogInFile(Settings_Fragment.class.toString(), "onCreate()");
        int secs = 0;

        try {
            me = (AppCompatActivity) getActivity();

            // The title is set and the drawer's history title, spinners, progress and location
            // actions are hidden; the casts require the host to be DrawerActivity, otherwise the
            // ClassCastException goes to the catch below and none of the views after it are bound.
            if (me.getSupportActionBar() != null) {
                me.getSupportActionBar().setTitle("Preferences");
            }

            ((DrawerActivity) me).history_title.setVisibility(View.GONE);
            ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
            ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
            ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
            ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
            ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
            ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
            startScreen = view.findViewById(R.id.btnStartScreen);
            nightMode = view.findViewById(R.id.btn_night_mode);
            allClusterChk = view.findViewById(R.id.chk_all_cluster_setting);
            isClusterAvailble = Global.mApplication.myPrefs().getBoolean("cluster_mode", false);
            // The listener is attached before the saved state is applied, so a stored true fires
            // it now. It rebuilds the cluster list and writes vehicle_label_mode false before that
            // key is read below. vehicleLabelMode is still null at that point, which is why the
            // listener null-checks it.
            allClusterChk.setOnCheckedChangeListener(onCheckChangeListener);
            allClusterChk.setChecked(isClusterAvailble);
            clusterSettingListView = view.findViewById(R.id.clusterSettingListView);
            vehicleLabelMode = view.findViewById(R.id.vehicle_label_mode_setting_switch);
            followSelectedMode = view.findViewById(R.id.setting_follow_selected_switch);
            isVehicleLabel = Global.mApplication.myPrefs().getBoolean("vehicle_label_mode", true);
            isFollowSelected = Global.mApplication.myPrefs().getBoolean("follow_selected", false);
            // Both switches are restored before their listeners are attached, so loading saved
            // values writes no preferences and does not touch the cluster list.
            vehicleLabelMode.setChecked(isVehicleLabel);
            followSelectedMode.setChecked(isFollowSelected);

            followSelectedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setSharedPreference("follow_selected", isChecked);
                }
            });

            vehicleLabelMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setSharedPreference("vehicle_label_mode", isChecked);
                    // isVehicleLabel is updated before allClusterChk is cleared below, because
                    // clearing it runs onCheckChangeListener, which reads this field; with true it
                    // takes the branch that unchecks the vehicle layer instead of resetting the
                    // list.
                    isVehicleLabel = isChecked;

                    if (isChecked) {
                        // If the checkbox was checked, clearing it runs onCheckChangeListener with
                        // false, which already writes cluster_mode; the write below stores false
                        // even when the listener does not run, such as when the box is null or
                        // already clear.
                        if (isClusterAvailble) {
                            if (allClusterChk != null)
                                allClusterChk.setChecked(false);

                            setSharedPreference("cluster_mode", false);
                        }

                        // Unchecks every entry named after Global.VEHICLE, all matches rather than
                        // only the first, then shows the edited list in a new adapter and saves it
                        // as JSON under FILTERED_CLUSTER_LAYER.
                        if (Global.IS_VEHICLE_CLUSTER) {
                            for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                                if (Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                                    Global.CLUSTER_FILTER_LIST.get(i).setChecked(false);
                                }
                            }

                            if (clusterSettingListView != null) {
                                clusterListViewAdapter = new ClusterLayeredListViewAdapter(me, Settings_Fragment.this, Global.CLUSTER_FILTER_LIST);
                                clusterSettingListView.setAdapter(clusterListViewAdapter);
                            }
                            String SelectedStringArray = new Gson().toJson(Global.CLUSTER_FILTER_LIST);
                            Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", SelectedStringArray).apply();

                        }
                    }
                }
            });


            //This button is to set what the start screen of our application is.
            startScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Option 1 only picks the pref_start menu; the chosen item is handled by its
                    // group id inside settingPressed.
                    settingPressed(1, v);
                }//end onClick(View)

            });//End startScreen

            //This button is to set what map is being used in our application.
            //It can either be a satellite or standard view.
            mapType = view.findViewById(R.id.btnMapType);
            mapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingPressed(2, v);
                }//end onClick(View)

            });//end mapType


            //This button is to put the amount of time you want before the
            //vehicle information is refereshed.
            refreshRate = view.findViewById(R.id.btnRefreshRate);
            refreshRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    settingPressed(3, v);
                }//end onClick(View)

            });//end refereshRate

            // Night mode picks are saved as text and applied at once through
            // Global.checkDayNightMode in settingPressed.
            nightMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingPressed(4, v);
                }
            });

            //This button is to allow the user to send feedback regarding an
            //error in the program.
            getFragmentView(view);
            // getFragmentView, just above, binds the count buttons and rows that onResume later
            // fills through setVehicleCounts, so it must run during view creation.
            feedback = view.findViewById(R.id.btnFeedback);
            help = view.findViewById(R.id.btnHelp);
            feedback.setOnClickListener(onClickListener);
            help.setOnClickListener(onClickListener);
            // Only a stored true means satellite; false or a missing key shows Standard.
            boolean satView = Global.mApplication.myPrefs().getBoolean("mapType", false);
            // The rate is stored as an int; it passes through a float here and is cast back below.
            float fsec = Global.mApplication.myPrefs().getInt("refereshRateTimer", Global.RATE_DEFAULT);

            // START_PAGE holds the title of the menu item picked in settingPressed and is shown as
            // it is; with nothing stored the label reads HOME_PAGE.
            startScreen.setText(Global.mApplication.myPrefs().getString("START_PAGE", "HOME_PAGE"));

            modeType = Global.mApplication.myPrefs().getString("night_mode", "AUTO");

            // Case is ignored, so a stored "auto" is shown as AUTO, and any text other than the
            // three known values also shows AUTO.
            if (modeType.equalsIgnoreCase("AUTO")) {
                nightMode.setText("AUTO");
            } else if (modeType.equalsIgnoreCase("OFF")) {
                nightMode.setText("OFF");
            } else if (modeType.equalsIgnoreCase("ON")) {
                nightMode.setText("ON");
            } else {
                nightMode.setText("AUTO");
            }


            if (satView) {
                mapType.setText("Satellite");
            } else {
                mapType.setText("Standard");
            }

            secs = (int) fsec;

            // These values match those settingPressed writes: 30 is Fast, 60 is Normal and 0 is No
            // Refresh. Anything else, including 90 from Slow, shows Slow. With nothing stored the
            // default 60 shows Normal.
            if (secs == 30) {
                refreshRate.setText("Fast");
            } else if (secs == 60) {
                refreshRate.setText("Normal");
            } else if (secs == 0) {
                refreshRate.setText("No Refresh");
            } else {
                refreshRate.setText("Slow");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cluster list gets its layout manager and first adapter only here; when the checkbox
        // listener fired during restore, clusterSettingListView was still unassigned, so its
        // adapter step was skipped.
        linearLayoutManager = new LinearLayoutManager(me);
        clusterSettingListView.setLayoutManager(linearLayoutManager);

        // The rows shown at first are built by Global.getClusterSelected from
        // Global.avlCustomObjectList, while the listeners later show the selector list they build
        // themselves.
        clusterListViewAdapter = new ClusterLayeredListViewAdapter(me, this, Global.getClusterSelected(Global.avlCustomObjectList));

        clusterSettingListView.setAdapter(clusterListViewAdapter);


        return view;
    }

    /**
     * Every boolean toggle on this screen goes through this helper, so the switches, the checkbox
     * and the adapter callbacks all write to the "UserPreferences" file of the host activity.
     */
    private void setSharedPreference(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before the next line runs.
        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Runs whenever the cluster checkbox changes state, whether from the user, from the restore in
     * onCreateView or from another handler setting it. It always writes cluster_mode and builds a
     * selector list that becomes Global.CLUSTER_FILTER_LIST, the adapter's data and the saved
     * JSON.
     */
    CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The two counters are used only in the last branch, when both cluster mode and
            // vehicle labels are off.
            int notSelected = 0, selected = 0;
            List<Global.ClusterLayeredBean> selectorList = new ArrayList<>();
            setSharedPreference("cluster_mode", isChecked);
            isClusterAvailble = isChecked;

            // Turning cluster mode on forces vehicle labels off and builds fresh beans, each one
            // checked, with names copied in the same order; setting the switch false also runs its
            // listener, which writes the same preference again.
            if (isChecked) {
                setSharedPreference("vehicle_label_mode", false);
                if (vehicleLabelMode != null)
                    vehicleLabelMode.setChecked(false);
                for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                    Global.ClusterLayeredBean bean = new Global.ClusterLayeredBean();
                    bean.setChecked(true);
                    bean.setClusterName(Global.CLUSTER_FILTER_LIST.get(i).getClusterName());
                    selectorList.add(bean);
                }
            } else {
                // With vehicle labels on, only the first entry named Global.VEHICLE is unchecked,
                // in place, and the existing list object is kept.
                if (isVehicleLabel) {
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                            Global.CLUSTER_FILTER_LIST.get(i).setChecked(false);
                            break;
                        }
                    }
                    selectorList = Global.CLUSTER_FILTER_LIST;
                } else {
                    // Otherwise the checked and unchecked entries of the current list are counted.
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).isChecked())
                            selected += 1;
                        else
                            notSelected += 1;
                    }

                    // If either count equals the size of avlCustomObjectList, every entry is
                    // replaced by an unchecked copy. For example, with 3 layers and 3 available
                    // objects, all 3 checked gives selected 3, so all become unchecked; 1 checked
                    // and 2 not matches neither, so the list is kept.
                    if (notSelected == Global.avlCustomObjectList.size() || selected == Global.avlCustomObjectList.size()) {
                        for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                            Global.ClusterLayeredBean bean = new Global.ClusterLayeredBean();
                            bean.setChecked(false);
                            bean.setClusterName(Global.CLUSTER_FILTER_LIST.get(i).getClusterName());
                            selectorList.add(bean);
                        }
                    } else {
                        selectorList = Global.CLUSTER_FILTER_LIST;
                    }
                }
            }
            Global.CLUSTER_FILTER_LIST = new ArrayList<>();
            // In the branches that keep the list, Global.CLUSTER_FILTER_LIST ends up pointing at
            // the same object as before.
            Global.CLUSTER_FILTER_LIST = selectorList;
            // clusterSettingListView is null only during the restore call in onCreateView; the
            // adapter is then set after the try block there.
            if (clusterSettingListView != null) {
                clusterListViewAdapter = new ClusterLayeredListViewAdapter(me, Settings_Fragment.this, selectorList);
                clusterSettingListView.setAdapter(clusterListViewAdapter);
            }

            // Saved with apply() into the prefs from Global.mApplication.myPrefs(), unlike the
            // commit() writes that go through setSharedPreference.
            String SelectedStringArray = new Gson().toJson(selectorList);
            Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", SelectedStringArray).apply();
        }
    };

    /**
     * Help and feedback share one screen: the FeedBack extra is false only for the help button and
     * true for any other view using this listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i;
            i = new Intent(me, Feedback_Screen.class);
            if (view.getId() == R.id.btnHelp) {
                i.putExtra("FeedBack", false);
            } else {
                i.putExtra("FeedBack", true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    };


    /**
     * Each object type has a count button and a surrounding row that go to the same case. A tap
     * opens the filter screen only when the button's trimmed text is non-empty, and that text is
     * passed on as the count; pulsed assets pass GROUP_NO and the other types GROUP_YES.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnVehicleFilter:
                case R.id.vehicle_layout:
                    if (!TextUtils.isEmpty(vehFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.VEHICLE,
                                vehFilter.getText().toString().trim());
                    }
                    break;

                case R.id.btnScannedAssetFilter:
                case R.id.scanned_asset_layout:
                    if (!TextUtils.isEmpty(scannedAssetFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.SCANNED_ASSET,
                                scannedAssetFilter.getText().toString().trim());
                    }
                    break;

                case R.id.btnPulsedAssetFilter:
                case R.id.pulsed_asset_layout:
                    if (!TextUtils.isEmpty(pulsedAssetFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_NO, Global.PULSED_ASSET,
                                pulsedAssetFilter.getText().toString().trim());
                    }
                    break;

                case R.id.btnWorkerFilter:
                case R.id.worker_layout:
                    if (!TextUtils.isEmpty(workerFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.WORKER,
                                workerFilter.getText().toString().trim());
                    }
                    break;

                case R.id.btnLocationFilter:
                case R.id.location_layout:
                    if (!TextUtils.isEmpty(locationFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.LOCATION,
                                locationFilter.getText().toString().trim());
                    }
                    break;
            }
        }
    };

    /**
     * Binds the five count buttons and the five rows to mOnClickListener; setVehicleCounts writes
     * into these buttons, so this must run before onResume.
     */
    private void getFragmentView(View vFrag) {
        vehFilter = vFrag.findViewById(R.id.btnVehicleFilter);
        scannedAssetFilter = vFrag.findViewById(R.id.btnScannedAssetFilter);
        pulsedAssetFilter = vFrag.findViewById(R.id.btnPulsedAssetFilter);
        workerFilter = vFrag.findViewById(R.id.btnWorkerFilter);
        locationFilter = vFrag.findViewById(R.id.btnLocationFilter);
        vehicleLayout = vFrag.findViewById(R.id.vehicle_layout);
        scannedAssetLayout = vFrag.findViewById(R.id.scanned_asset_layout);
        pulseAssetLayout = vFrag.findViewById(R.id.pulsed_asset_layout);
        workerLayout = vFrag.findViewById(R.id.worker_layout);
        locationLayout = vFrag.findViewById(R.id.location_layout);
        vehicleLayout.setOnClickListener(mOnClickListener);
        workerLayout.setOnClickListener(mOnClickListener);
        locationLayout.setOnClickListener(mOnClickListener);
        scannedAssetLayout.setOnClickListener(mOnClickListener);
        pulseAssetLayout.setOnClickListener(mOnClickListener);
        vehFilter.setOnClickListener(mOnClickListener);
        scannedAssetFilter.setOnClickListener(mOnClickListener);
        pulsedAssetFilter.setOnClickListener(mOnClickListener);
        workerFilter.setOnClickListener(mOnClickListener);
        locationFilter.setOnClickListener(mOnClickListener);
    }

    /**
     * Walks the indexes of Global.mapObjVehicleHashMap and takes the name at the same index in
     * Global.availableObjectList, so that list needs at least as many entries as the map. The
     * lower-cased name is the map key; its list is copied and counted by Global.sizeOfList, and
     * the number goes to the button whose type constant matches, ignoring case. Names that match
     * none of the five types are skipped.
     */
    private void setVehicleCounts() {
        for (int i = 0; i < Global.mapObjVehicleHashMap.size(); i++) {
            String avlNameLower = Global.availableObjectList.get(i).toString().toLowerCase();
            ArrayList list = new ArrayList<>();
            // ArrayList.addAll throws NullPointerException when the map holds no list for this
            // key; the catch in onResume then skips the remaining counts and the preference writes
            // after them.
            list.addAll(Global.mapObjVehicleHashMap.get(avlNameLower));
            if (avlNameLower.equalsIgnoreCase(Global.VEHICLE))
                vehFilter.setText("" + Global.sizeOfList(avlNameLower, list));
            else if (avlNameLower.equalsIgnoreCase(Global.SCANNED_ASSET))
                scannedAssetFilter.setText("" + Global.sizeOfList(avlNameLower, list));
            else if (avlNameLower.equalsIgnoreCase(Global.PULSED_ASSET))
                pulsedAssetFilter.setText("" + Global.sizeOfList(avlNameLower, list));
            else if (avlNameLower.equalsIgnoreCase(Global.WORKER))
                workerFilter.setText("" + Global.sizeOfList(avlNameLower, list));
            else if (avlNameLower.equalsIgnoreCase(Global.LOCATION))
                locationFilter.setText("" + Global.sizeOfList(avlNameLower, list));
        }
    }

    /**
     * Opens the filter screen when type is among the spinner names built from
     * Global.avlCustomObjectList, or when the count is "0" whatever the type; otherwise the tap
     * does nothing. For example, a count of "0" opens it even for a type not in that list.
     */
    private void callFilterActivity(String groupText, String type, String count) {
        Intent intent;
        if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).contains(type)
                || count.equalsIgnoreCase("0")) {
            intent = new Intent(me, FilterAllVehiclesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("GroupYes", groupText);
            intent.putExtra("VehListName", type);
            startActivity(intent);
        }
    }


    /**
     * Refreshes the counts each time the screen comes back, then saves the merged object map, the
     * available object list and the current user name with apply(). An exception, such as a
     * missing map key in setVehicleCounts, skips the rest of this method.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Global.mapObjVehicleHashMap != null)
                if (Global.mapObjVehicleHashMap.size() > 0) {
                    setVehicleCounts();
                }

            Gson gson = new Gson();
            // putAll adds or overwrites entries from mapObjVehicleHashMap, and keys already in
            // FILTERED_HASH_MAP that the source lacks are kept before the map is saved.
            Global.FILTERED_HASH_MAP.putAll(Global.mapObjVehicleHashMap);
            String mapSelectedString = gson.toJson(Global.FILTERED_HASH_MAP);
            String avl_Selected_ArrayList_String = gson.toJson(Global.avlCustomObjectList);
            Global.mApplication.myPrefs().edit().putString("FILTERED_MAP", mapSelectedString).apply();
            Global.mApplication.myPrefs().edit().putString("FILTERED_AVL_LIST", avl_Selected_ArrayList_String).apply();
            Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the first item of the drawer's options menu while this page is visible and shows it
     * again when it is not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Global.drawerAct.myMenu.getItem(0).setVisible(false);
        } else {
            Global.drawerAct.myMenu.getItem(0).setVisible(true);
        }
    }

    /* Runs when a user presses an option in the Settings Screen */
    private void settingPressed(int option, View view) {
        // option picks the menu resource: 1 for start screen, 2 for map type, 3 for refresh rate
        // and 4 for night mode; any other value leaves the popup empty, anchored on the pressed
        // view.
        PopupMenu popup = new PopupMenu(me, view);
        switch (option) {
            case 1:
                //Put the buttons here that will be displayed for
                //the starting screen option
                me.getMenuInflater().inflate(R.menu.pref_start, popup.getMenu());
                break;

            case 2:
                //Put the buttons here that will be displayed for
                //the map type option
                me.getMenuInflater().inflate(R.menu.pref_maps, popup.getMenu());
                break;

            case 3:
                //Put the buttons here that will be displayed for
                //the refresh rate option
                me.getMenuInflater().inflate(R.menu.pref_refresh, popup.getMenu());
                break;
            case 4:
                me.getMenuInflater().inflate(R.menu.pref_day_night_mode, popup.getMenu());
                break;
        }

        // The handler dispatches on the item's group id, not on option, so the groups defined in
        // the four menu files decide which preference is written. The item's title is both the
        // stored value and the new button label.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Store the chosen option according to the menu group it belongs to
                String name = item.getTitle().toString();

                switch (item.getGroupId()) {
                    case R.id.popup1:
                        // Only the exact title "Satellite" stores true; any other title in this
                        // group stores false.
                        if (name.equals("Satellite"))
                            me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean("mapType", true).commit();
                        else {
                            me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean("mapType", false).commit();

                        }
                        mapType.setText(name);
                        break;

                    case R.id.popup2:
                        switch (name) {
                            // Titles are matched exactly; any title other than these three, such
                            // as Fast, shows the data usage warning and stores Global.RATE_30. The
                            // dialog is shown first, but the write does not wait for OK.
                            case "No Refresh":
                                me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putInt("refereshRateTimer", Global.RATE_NO_REFRESH).commit();
                                break;
                            case "Slow":
                                me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putInt("refereshRateTimer", Global.RATE_90).commit();
                                break;
                            case "Normal":
                                me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putInt("refereshRateTimer", Global.RATE_60).commit();
                                break;
                            default:
                                AlertDialog.Builder alert = new AlertDialog.Builder(me);
                                alert.setTitle("Warning");
                                alert.setMessage("Increasing the refresh rate causes higher data usage from your device");
                                alert.setPositiveButton("OK", null);
                                alert.show();
                                me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putInt("refereshRateTimer", Global.RATE_30).commit();
                                break;
                        }

                        refreshRate.setText(name);

                        break;
                    case R.id.popup3:
                        // The title itself is stored, and onCreateView later shows it without
                        // checking it.
                        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("START_PAGE", name).commit();
                        startScreen.setText(name);
                        break;
                    case R.id.popup_mode:
                        // onCreateView recognizes only AUTO, OFF and ON, so any other title stored
                        // here would later show as AUTO.
                        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("night_mode", name).commit();
                        nightMode.setText(name);
                        Global.checkDayNightMode();
                        break;
                }

                return false;
            }//end onMenuItemClick


        });
        popup.show();
    }


    /**
     * Called by the adapter. Setting the switch runs its listener when the state changes, so true
     * here also clears cluster mode and the vehicle layer; the preference is then written directly
     * so it is stored even when the switch is null or unchanged.
     */
    @Override
    public void unSelectVehicleMode(boolean vehicleMode) {
        if (vehicleLabelMode != null)
            vehicleLabelMode.setChecked(vehicleMode);

        setSharedPreference("vehicle_label_mode", vehicleMode);

    }

    /**
     * Called by the adapter. If the checkbox state changes, onCheckChangeListener rebuilds and
     * saves the whole layer list; for example, true after one row was cleared checks every row
     * again. The field and the preference are then set directly for the case where the listener
     * does not run.
     */
    @Override
    public void unSelectAllCluster(boolean clusterMode) {
        if (allClusterChk != null)
            allClusterChk.setChecked(clusterMode);
        isClusterAvailble = clusterMode;
        setSharedPreference("cluster_mode", clusterMode);

    }
}
