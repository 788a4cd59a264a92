/*
 * Shows tracked vehicles near a chosen origin, filtered by distance and status and sorted by
 * distance or name. The origin can be a vehicle picked through the parent and child spinners, a
 * place from the autocomplete widget, or a device fix from the location listener. Each of these
 * paths sets GLOBAL_LATITUDE, GLOBAL_LONGITUDE and isGlobalselectedIncluded, then calls
 * getDistanceFilter and setFindNearestAdapter. getDistanceFilter measures each vehicle with
 * findDistanceValue, which stores the distance and heading on the vehicle objects that the list
 * adapter then displays. A Timer started in onResume and the menu refresh both enqueue GetAVLSdata
 * work, and the receiver registered in onCreateView rebuilds the parent spinner when a broadcast
 * arrives. Filter choices are read from preferences in onCreate and written back in onDetach.
 */
package insight.streeteagle.m.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.customSpinner.adapter.SearchSpinnerAdapter;
import insight.streeteagle.m.global.GetAVLSdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be a DrawerActivity, because onCreateView casts the activity to it, hides its map
 * controls and reuses its history_title view as this screen's title.
 */
public class FindNearestFragment extends Fragment{
    private AppCompatActivity me;

    private View rootView;
    private Spinner parentVehSpinner,distanceFilter,vehicleStatusFilter,sortByFilter;
    private SearchableSpinner childVehicleSpinner;
    private RelativeLayout placeSearchLayout;
    /**
     * Holds the showing vehicles of the type chosen in the parent spinner. childSpinnerListener
     * searches it to turn the chosen name and icon into a vehicle object.
     */
    private ArrayList<MapObjectVehicle> mapOListSpinner;
    /**
     * Name and icon of the vehicle the child spinner should resolve. They are seeded from
     * Global.GLOBAL_SELECTED_ITEM, then overwritten by later child selections.
     */
    private String scrollPositionName = "",iconType="";
    /**
     * Stays 0 until the first child-spinner callback. That first callback therefore keeps the
     * seeded name and icon instead of reading whatever the spinner shows.
     */
    private int checkGlobal = 0;
    private Double CONSTANT_DEFAULT_MILES_IN_KILOMETER=96.56064;
    private CustomParentSpinnerAdapter customParentSpinnerAdapter;
    private SearchSpinnerAdapter customSpinnerAdapter;
    /**
     * Parent position of the previous vehicle-type selection. Choosing the same position again
     * lets the child spinner restore the globally selected vehicle.
     */
    private int lastParentPosition = 0;
    private boolean isFiltered = false;
    LinearLayoutManager linearLayoutManager;
    private RecyclerView nearestFindList;
    private MenuItem refreshItem;
    private ProgressDialog progress;
    private FloatingActionButton nearestDistanceFilterAction;

    private TextView findNearestTitle,titleSelect;
    private Timer timer;
    private ArrayList<MapObjectVehicle> filterFindNearestList;
    private ImageView currentLocation;
    private LocationManager locManager;
    private String vehicleStatusName = "All";

    /**
     * Seconds between automatic refreshes. A value of 0 or less means onResume never starts the
     * timer.
     */
    private int refreshRate = 0;
    /**
     * Origin of all distance measurements. In place or device-location mode, both values at 0.0
     * mean no origin yet, and getDistanceFilter then returns an empty list.
     */
    private double GLOBAL_LATITUDE = 0.0,  GLOBAL_LONGITUDE = 0.0;
    private LocationListener locListener = new MyLocationListener();
    private boolean gps_enabled = false,network_enabled = false;
    /**
     * False when the origin is the selected vehicle, which is then left out of the results. True
     * when the origin is a searched place or a device fix; this picks which filter method
     * getDistanceFilter uses.
     */
    private boolean isGlobalselectedIncluded = false;
    private RefreshReceiver myReceiver;
    private LinearLayout recycler_view_container,linearLayoutContainer,childVehicleSpinnerLayout;
    /**
     * Index into the status names ALL, Parked, Stopped and In Transit, used by onCreate and the
     * filter dialog.
     */
    private int GLOBAL_VEHICLE_STATUS = 0;
    /**
     * Index into the dialog's distance choices. -1 means the user has never applied one, and the
     * dialog then preselects the 60 mile entry.
     */
    private int GLOBAL_DISTANCE_FILTER = -1;
    /**
     * 0 sorts results by distance away, any other value sorts them by vehicle name.
     */
    private int GLOBAL_SORTBy_FILTER = 0;
    /**
     * Inclusive distance cutoff in miles. -1 (the "None" choice) turns off the distance check.
     */
    private int CONSTANT_DEFAULT_MILES_IN_MILES = 60;

    /**
     * Only hands a new intent to GetAVLSdata.enqueueWork. The screen is not changed here; the
     * parent spinner is rebuilt when RefreshReceiver gets a Global.ACTION_STRING broadcast.
     */
    public void getRefreshData(){
        Intent mIntent = new Intent(me, GetAVLSdata.class);
        GetAVLSdata.enqueueWork(me, mIntent);
    }

    /**
     * The Handler is created on the calling thread, which is the main thread when onResume calls
     * this. The TimerTask runs on the Timer's own thread and posts the toast and refresh back
     * through that Handler.
     */
    private void refresh(){
        timer = new Timer();
        final Handler handler = new Handler();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), "Refresh ", Toast.LENGTH_SHORT).show();
                            getRefreshData();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Both the delay and the period are refreshRate seconds. For example, 60 gives a first run
        // after 60000 ms and then one every 60000 ms. onResume only calls this when refreshRate is
        // above 0, because Timer rejects a period of zero.
        timer.schedule(doAsyncTask, refreshRate*1000, refreshRate*1000);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        try {
            // Inflating only into an empty menu stops repeated invalidateOptionsMenu calls from
            // adding duplicate items. Item 0 is then taken to be the refresh item.
            if (menu.size() == 0)
                inflater.inflate(R.menu.refresh_menu, menu);
            refreshItem = menu.getItem(0);
            // me is assigned in onCreateView, so the click listener is attached only after the
            // view has been created.
            if(me != null)
                refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            hideSpinner();
                            Toast.makeText(getActivity(), "Refresh ", Toast.LENGTH_SHORT).show();
                            getRefreshData();
                        }
                        catch (Exception e){
                            // On failure the menu is invalidated, which runs onCreateOptionsMenu
                            // again and re-attaches this listener.
                            me.invalidateOptionsMenu();
                        }
                        return true;
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread by RefreshReceiver. It rebuilds the parent spinner from the
     * refreshed Global.avlCustomObjectList only in vehicle-origin mode, so a place or
     * device-location search in progress is not switched back to a vehicle type.
     */
    Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            try {
                if(!isGlobalselectedIncluded){
                    customParentSpinnerAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList), true);
                    parentVehSpinner.setAdapter(customParentSpinnerAdapter);

                    // Index 0 is the place-search entry, which parentSpinnerListener handles
                    // separately, so the scan starts at 1. The loop has no break, so when several
                    // entries match the icon, the last match stays selected.
                    for (int check = 1; check < Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList).size(); check++) {
                        if (Global.GLOBAL_SELECTED_ITEM !=null && !TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()) && Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList).get(check).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                            parentVehSpinner.setSelection(check);
                            scrollPositionName = Global.GLOBAL_SELECTED_ITEM.getName();
                            iconType = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                        }
                    }
                    parentVehSpinner.setOnItemSelectedListener(parentSpinnerListener);
                    customParentSpinnerAdapter.notifyDataSetChanged();
                }
                // Runs in both modes, so the menu is rebuilt after every refresh broadcast.
                me.invalidateOptionsMenu();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the title, the header text, the list and its containers, so tapping any of them
     * calls hideSpinner.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSpinner();
        }
    };

    /**
     * The result arrives asynchronously through locListener. That listener takes the first fix,
     * stops updates and rebuilds the list around it.
     */
    private void currentLocationforAPp() {
        locManager = (LocationManager)me.getSystemService(Context.LOCATION_SERVICE);
        // exceptions will be thrown if provider is not permitted.
        try{
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}
        try{
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        //ask the user to enable location if no provider is enabled
        if(!gps_enabled && !network_enabled){

            // The dialog only informs the user and execution continues. With neither provider
            // enabled, neither requestLocationUpdates call below runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(me);
            builder.setTitle(getString(R.string.attention));
            builder.setMessage(getString(R.string.current_location_enable));
            builder.setPositiveButton(getString(R.string.ok),null);
            builder.create().show();
        }

        // Without fine or coarse permission the method returns silently; it does not ask for
        // permission here.
        if (ActivityCompat.checkSelfPermission(me, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        // A minimum time and distance of 0 request updates as soon as they are available. Both
        // providers may be asked, and the first fix from either wins because the listener removes
        // itself.
        if(gps_enabled)
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        if(network_enabled)
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);

    }

    /**
     * Called from title, list, container, card, menu, filter and parent-spinner taps. The null
     * check covers calls made before onCreateView has looked up the spinner.
     */
    public void hideSpinner() {
        if (childVehicleSpinner != null) {
            childVehicleSpinner.hideEdit();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLogs.appendLogInFile(FindNearestFragment.class.toString(),"onCreate()");
        // Restores the saved filter state. The defaults are a 60 mile cutoff, distance sort,
        // status ALL and distance index -1 (never chosen).
        CONSTANT_DEFAULT_MILES_IN_MILES = Global.mApplication.myPrefs().getInt("MILES_VALUES",60);
        GLOBAL_SORTBy_FILTER = Global.mApplication.myPrefs().getInt("SORT_BY_FILTER",0);
        GLOBAL_VEHICLE_STATUS = Global.mApplication.myPrefs().getInt("VEHICLE_STATUS",0);
        // The stored status must be 0 to 3, since it indexes this array directly. "ALL" still
        // matches the filters' "All" check because that comparison ignores case.
        vehicleStatusName = new String[]{"ALL", "Parked", "Stopped", "In Transit"}[GLOBAL_VEHICLE_STATUS];
        GLOBAL_DISTANCE_FILTER = Global.mApplication.myPrefs().getInt("DISTANCE_FILTER",-1);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_find_nearest, container, false);
        // me is assigned here and used by every later listener, adapter and lifecycle method. It
        // must be set before any of them run.
        me = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);//enable option menu
        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        ((DrawerActivity)me).imgStreetView.setVisibility(View.GONE);
        // Refresh interval in seconds, default 60. It is read here so onResume can start the timer
        // afterwards.
        refreshRate = Global.mApplication.myPrefs().getInt("refereshRateTimer",60);
        findNearestTitle = ((DrawerActivity) me).history_title;
        findNearestTitle.setVisibility(View.VISIBLE);
        findNearestTitle.setText(R.string.find_nearest);
        parentVehSpinner = rootView.findViewById(R.id.spinner_object_selection);
        titleSelect = rootView.findViewById(R.id.title_select_txt);
        childVehicleSpinnerLayout = rootView.findViewById(R.id.child_spinner_layout);
        placeSearchLayout = rootView.findViewById(R.id.container_search_box);
        currentLocation = rootView.findViewById(R.id.current_location);
        childVehicleSpinner = rootView.findViewById(R.id.spinner_nearest_object_selection);
        nearestDistanceFilterAction = rootView.findViewById(R.id.find_nearest_action);


        childVehicleSpinner.colorFilter();
        nearestFindList = rootView.findViewById(R.id.findNearestRecyclerView);
        linearLayoutContainer = rootView.findViewById(R.id.linearLayoutContainer);
        recycler_view_container = rootView.findViewById(R.id.recycler_view_container);
        linearLayoutManager = new LinearLayoutManager(me);
        nearestFindList.setLayoutManager(linearLayoutManager);

        // Seeds the origin from the globally selected vehicle, wires the current-location button
        // and mounts the place autocomplete widget.
        setViewForPlaceAPI();


        customParentSpinnerAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList), true);
        parentVehSpinner.setAdapter(customParentSpinnerAdapter);
        // Registered here and unregistered in onDetach. Each Global.ACTION_STRING broadcast with
        // the default category reaches onReceive.
        myReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter(Global.ACTION_STRING);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        me.registerReceiver(myReceiver, intentFilter);


        // Preselects the parent entry whose label matches the global selected item's icon. It also
        // seeds scrollPositionName and iconType for the child listener's first callback.
        for (int check = 1; check < Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList).size(); check++) {
            if (Global.GLOBAL_SELECTED_ITEM !=null && !TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()) && Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList).get(check).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                parentVehSpinner.setSelection(check);
                scrollPositionName = Global.GLOBAL_SELECTED_ITEM.getName();
                iconType = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
            }
        }
        nearestDistanceFilterAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpinner();
                showFilterDialog();
            }
        });
        // The item listener is attached after the initial selection has been set.
        parentVehSpinner.setOnItemSelectedListener(parentSpinnerListener);


        // Returning false lets the spinner still handle the touch and open. Finger-up only adds a
        // hideSpinner call.
        parentVehSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideSpinner();
                        break;
                }
                return false;
            }
        });

        customParentSpinnerAdapter.notifyDataSetChanged();


        childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);

        nearestFindList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means scrolling down, which hides the filter button; scrolling up
                // shows it again.
                if (dy > 0 && nearestDistanceFilterAction.getVisibility() == View.VISIBLE) {
                    nearestDistanceFilterAction.hide();
                } else if (dy < 0 && nearestDistanceFilterAction.getVisibility() != View.VISIBLE) {
                    nearestDistanceFilterAction.show();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");
                        // The button is shown again on every idle state, so a scroll that ends
                        // while it is hidden does not leave it hidden.
                        nearestDistanceFilterAction.show();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }


            }
        });


        // Every one of these taps goes through clickListener to hideSpinner.
        findNearestTitle.setOnClickListener(clickListener);
        titleSelect.setOnClickListener(clickListener);
        recycler_view_container.setOnClickListener(clickListener);
        nearestFindList.setOnClickListener(clickListener);
        linearLayoutContainer.setOnClickListener(clickListener);
        return rootView;
    }

    private void setViewForPlaceAPI() {
        // When a vehicle is already selected it becomes the origin. parseDouble throws if its
        // latitude or longitude text is not numeric.
        if(Global.GLOBAL_SELECTED_ITEM !=null){
            GLOBAL_LATITUDE = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLatitude());
            GLOBAL_LONGITUDE = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLongitude());
            isGlobalselectedIncluded = false;
        }
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dark red tint set here is reset to light gray when a place or parent entry
                // is chosen.
                currentLocation.setColorFilter(getResources().getColor(R.color.darkRed));
                currentLocationforAPp();
            }
        });


        // The autocomplete widget is placed in the fragment_content_nearest_screen container
        // through getFragmentManager, and each call replaces whatever that container held.
        SupportPlaceAutocompleteFragment autocompleteFragment = new SupportPlaceAutocompleteFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content_nearest_screen, autocompleteFragment);
        fragmentTransaction.commit();


// Register a listener to receive callbacks when a place has been selected or an error has
// occurred.
        autocompleteFragment.setFilter(new AutocompleteFilter.Builder().setTypeFilter(2).build());
        // A picked place becomes the origin and switches to place mode, so no vehicle is excluded,
        // and the list is rebuilt from the Global.VEHICLE category.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                currentLocation.setColorFilter(getResources().getColor(R.color.light_gray));
                GLOBAL_LATITUDE = place.getLatLng().latitude;
                GLOBAL_LONGITUDE = place.getLatLng().longitude;
                isGlobalselectedIncluded = true;
                setFindNearestAdapter(getDistanceFilter(Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase())));
            }


            // Autocomplete errors are ignored and the list is left as it was.
            @Override
            public void onError(Status status) {

            }
        });


    }

    /**
     * Position 0 switches to place mode. Any other position shows the child spinner, filled with
     * the showing vehicles stored under that entry's label.
     */
    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            currentLocation.setColorFilter(getResources().getColor(R.color.light_gray));
            if(position != 0) {
                isGlobalselectedIncluded = false;
                childVehicleSpinnerLayout.setVisibility(View.VISIBLE);
                placeSearchLayout.setVisibility(View.GONE);
                currentLocation.setVisibility(View.GONE);
                isFiltered = false;

                if (Global.mapObjVehicleHashMap != null) {

                    ArrayList<MapObjectVehicle> list = new ArrayList<>();
                    // The lowercased spinner label must match a key in
                    // Global.mapObjVehicleHashMap. A missing or empty list leaves the child
                    // spinner and lastParentPosition untouched.
                    String key = Global.getAvlNameSpinnerListForNearestVehicle(Global.avlCustomObjectList).get(position).toLowerCase();
                    list = Global.mapObjVehicleHashMap.get(key);
                    ArrayList<MapObjectVehicle> filterList = new ArrayList<>();

                    if (list != null && list.size() > 0) {

                        for (MapObjectVehicle mapOV : list) {
                            if (mapOV.isShowing()) {
                                filterList.add(mapOV);
                            }
                        }
                        mapOListSpinner = new ArrayList<>();
                        filterFindNearestList = new ArrayList<>();
                        ArrayList<MapObjectVehicle> newList = new ArrayList<>();
                        // newList gets a placeholder named Global.ALL at index 0, so vehicles in
                        // it start at index 1. Those indices are what setSelectedItem receives,
                        // while the adapter itself is given filterList.
                        MapObjectVehicle mapObjV = new MapObjectVehicle();
                        mapObjV.setName(Global.ALL);
                        newList.add(0, mapObjV);
                        mapOListSpinner.addAll(filterList);
                        newList.addAll(filterList);

                        customSpinnerAdapter = new SearchSpinnerAdapter(me, filterList, false, false);
                        childVehicleSpinner.setAdapter(customSpinnerAdapter);
                        customSpinnerAdapter.notifyDataSetChanged();

                        // The global vehicle is searched for only when the same parent position is
                        // chosen again or the first vehicle of this type shares the global item's
                        // icon. If the global vehicle's ID is found at index child, that index is
                        // selected; otherwise index 1 is.
                        if (Global.GLOBAL_SELECTED_ITEM != null && (position == lastParentPosition
                                || newList.get(1).getCurrentIcon().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()))) {


                            for (int child = 1; child < newList.size(); child++) {

                                // IDs are compared without regard to case, and a global item with
                                // an empty name is never matched.
                                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()) && newList.get(child).getID().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getID())) {
                                    childVehicleSpinner.setSelectedItem(child);
                                    isFiltered = true;
                                    break;

                                }
                            }
                        } else
                            isFiltered = false;


                        if (!isFiltered) {
                            childVehicleSpinner.setSelectedItem(1);
                            isFiltered = false;
                        }

                        // Updated only after the child spinner has been refilled.
                        lastParentPosition = position;
                    }
                }

            } else {
                // Place mode clears the origin to 0.0, 0.0 and shows an empty list until a place
                // or a device fix supplies coordinates.
                childVehicleSpinnerLayout.setVisibility(View.GONE);
                placeSearchLayout.setVisibility(View.VISIBLE);
                currentLocation.setVisibility(View.VISIBLE);
                isGlobalselectedIncluded = true;
                GLOBAL_LATITUDE = 0.0;
                GLOBAL_LONGITUDE = 0.0;
                ArrayList<MapObjectVehicle> childList = new ArrayList<>();
                setFindNearestAdapter(childList);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Resolves the chosen vehicle by name and icon, makes it the global selection and the origin,
     * then rebuilds the results.
     */
    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            // On the first callback checkGlobal is still 0, so the name and icon seeded from
            // Global.GLOBAL_SELECTED_ITEM are used instead of the spinner's current item.
            if (checkGlobal == 1) {

                MapObjectVehicle object = (MapObjectVehicle) childVehicleSpinner.getSelectedItem();
                scrollPositionName = object.getName();
                iconType = object.getCurrentIcon();
            }
            checkGlobal = 1;
            // Name and icon must both match without regard to case, and the first match wins. If
            // nothing matches, the global selection and the list stay unchanged.
            for(int check1 = 0; check1 < mapOListSpinner.size(); check1++){
                String scrollListName = mapOListSpinner.get(check1).getName();
                String listIcon = mapOListSpinner.get(check1).getCurrentIcon();
                if (!TextUtils.isEmpty(scrollListName) && iconType.equalsIgnoreCase(listIcon) && scrollPositionName.equalsIgnoreCase(scrollListName)) {
                    Global.GLOBAL_SELECTED_ITEM = mapOListSpinner.get(check1);
                    Global.CURRENT_SELECTED_ITEM = iconType;
                    GLOBAL_LATITUDE = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLatitude());
                    GLOBAL_LONGITUDE = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLongitude());
                    isGlobalselectedIncluded = false;
                    // Results are always drawn from the Global.VEHICLE category, whatever type the
                    // parent spinner shows, and the origin vehicle itself is left out.
                    setFindNearestAdapter(getDistanceFilter(Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase())));
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The dialog cannot be cancelled, so only the apply button closes it. Its choices take effect
     * only when that button is pressed.
     */
    private void showFilterDialog(){
        final Dialog dialog = new Dialog(me,R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.find_nearest_filter_dialog);
        dialog.setCancelable(false);
        Button submit = dialog.findViewById(R.id.apply_filter_btn);
        distanceFilter = dialog.findViewById(R.id.distance_filter_spinner);
        vehicleStatusFilter = dialog.findViewById(R.id.vehicle_act_filter_spinner);
        sortByFilter = dialog.findViewById(R.id.sort_by_filter);

        // Positions 0 to 6 match the cases in setDistanceFilterConstants. Position 6, "None", sets
        // the cutoff to -1.
        String[] distName = {"1 mile", "5 mile", "30 mile", "60 mile", "180 mile", "500 mile", "None"};
        ArrayAdapter<String> distAdapter = new ArrayAdapter<String>(me, R.layout.spinner_item, distName);
        distAdapter.setDropDownViewResource(R.layout.spinner_item);
        distanceFilter.setAdapter(distAdapter);


        String[] statusNames = {"ALL", "Parked", "Stopped", "In Transit"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(me, R.layout.spinner_item, statusNames);
        statusAdapter.setDropDownViewResource(R.layout.spinner_item);
        vehicleStatusFilter.setAdapter(statusAdapter);

        String[] sortBySpinner = {"Distance Away", "Vehicle Name"};
        ArrayAdapter<String> sortBy = new ArrayAdapter<String>(me, R.layout.spinner_item, sortBySpinner);
        sortBy.setDropDownViewResource(R.layout.spinner_item);
        sortByFilter.setAdapter(sortBy);

        // A stored index above 0 is restored directly, and -1 selects position 3 (60 mile, the
        // onCreate default cutoff). Index 0 relies on the spinner starting at its first item.
        if(GLOBAL_DISTANCE_FILTER > 0){
            distanceFilter.setSelection(GLOBAL_DISTANCE_FILTER);
        } else if(GLOBAL_DISTANCE_FILTER == -1){
            distanceFilter.setSelection(3);//60 mile selection
        }
        // Index 0 for status or sort likewise relies on the spinner's default first item.
        if(GLOBAL_VEHICLE_STATUS != 0)
            vehicleStatusFilter.setSelection(GLOBAL_VEHICLE_STATUS);
        if(GLOBAL_SORTBy_FILTER != 0)
            sortByFilter.setSelection(GLOBAL_SORTBy_FILTER);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort choice is read before setDistanceFilterConstants rebuilds the list, so
                // the new order applies immediately.
                GLOBAL_SORTBy_FILTER = sortByFilter.getSelectedItemPosition();
                setDistanceFilterConstants();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Reads the dialog's spinners, so it is only valid after showFilterDialog has assigned those
     * fields.
     */
    private void setDistanceFilterConstants() {
        GLOBAL_DISTANCE_FILTER = distanceFilter.getSelectedItemPosition();
        // Keeps the display text, such as "Parked", which the filters compare to each vehicle's
        // status without regard to case.
        vehicleStatusName = vehicleStatusFilter.getSelectedItem().toString();
        GLOBAL_VEHICLE_STATUS = vehicleStatusFilter.getSelectedItemPosition();
        // Position maps to a miles cutoff: 0 to 1, 1 to 5, 2 to 30, 3 to 60, 4 to 180, 5 to 500,
        // and 6 to -1 (no limit). The kilometre values are the same distances times about
        // 1.609344, and case 6 leaves the kilometre value as it was.
        switch (GLOBAL_DISTANCE_FILTER) {
            case 0:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 1.60934;
                CONSTANT_DEFAULT_MILES_IN_MILES = 1;
                break;
            case 1:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 8.04672;
                CONSTANT_DEFAULT_MILES_IN_MILES = 5;
                break;
            case 2:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 48.2803;
                CONSTANT_DEFAULT_MILES_IN_MILES = 30;
                break;
            case 3:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 96.5606;
                CONSTANT_DEFAULT_MILES_IN_MILES = 60;
                break;
            case 4:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 289.682;
                CONSTANT_DEFAULT_MILES_IN_MILES = 180;
                break;
            case 5:
                CONSTANT_DEFAULT_MILES_IN_KILOMETER = 804.672;
                CONSTANT_DEFAULT_MILES_IN_MILES = 500;
                break;
            case 6:
                CONSTANT_DEFAULT_MILES_IN_MILES = -1;
                break;

        }
        // Rebuilds the list from the current origin with the new cutoff, status and sort.
        setFindNearestAdapter(getDistanceFilter(Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase())));
    }

    /**
     * Vehicle-origin mode filters without the selected vehicle. Place or device mode filters all
     * vehicles, but only when an origin is set; otherwise it returns an empty list.
     */
    private ArrayList<MapObjectVehicle> getDistanceFilter(ArrayList<MapObjectVehicle> objVehicles){
        ArrayList<MapObjectVehicle> enableVehicleList = new ArrayList<>();
        if (!isGlobalselectedIncluded) {
            enableVehicleList = getFilterDistanceStatusList(objVehicles);
        } else {
            if (GLOBAL_LATITUDE != 0.0 && GLOBAL_LONGITUDE != 0.0) {
                enableVehicleList = getFilterDistanceStatusListAll(objVehicles);
            }
        }

        // The distance sort compares the values findDistanceValue stored during the filtering
        // above, so it must run after filtering. The name sort uses case-sensitive
        // String.compareTo, so "Zeta" comes before "alpha".
        if(GLOBAL_SORTBy_FILTER==0)
            Collections.sort(enableVehicleList,new Comparator<MapObjectVehicle>() {
                @Override
                public int compare(MapObjectVehicle lhs, MapObjectVehicle rhs) {
                    return lhs.getDistanceFromObject().compareTo(rhs.getDistanceFromObject());
                }
            });//sort by distance from vehicle
        else
            Collections.sort(enableVehicleList,new Comparator<MapObjectVehicle>() {
                @Override
                public int compare(MapObjectVehicle lhs, MapObjectVehicle rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });//sort by vehicle name

        return enableVehicleList;
    }
    /**
     * Keeps showing vehicles that lie within the cutoff (inclusive) and match the status. For
     * example, with a 5 mile cutoff and status Parked, a vehicle at 4.9 miles with status "parked"
     * is kept, and one at 5.1 miles is dropped.
     */
    private ArrayList<MapObjectVehicle> getFilterDistanceStatusListAll(ArrayList<MapObjectVehicle> objVehicles){
        ArrayList<MapObjectVehicle> enableVehicleList = new ArrayList<>();
        if(objVehicles !=null && objVehicles.size() >0 ) {
            for (MapObjectVehicle objectVehicle : objVehicles) {
                if (objectVehicle.isShowing()) {
                    Double distance = findDistanceValue(objectVehicle);
                    // A cutoff of 0 or less (the "None" choice stores -1) skips the distance test
                    // but still applies the status test.
                    if (CONSTANT_DEFAULT_MILES_IN_MILES > 0) {
                        if (distance <= CONSTANT_DEFAULT_MILES_IN_MILES) {
                            // Vehicles with a null or empty status are left out, even when the
                            // status filter is ALL.
                            if(objectVehicle.getVehicleStatus() !=null && !TextUtils.isEmpty(objectVehicle.getVehicleStatus())) {
                                if (!vehicleStatusName.equalsIgnoreCase("All")) {
                                    if (objectVehicle.getVehicleStatus().equalsIgnoreCase(vehicleStatusName)) {
                                        enableVehicleList.add(objectVehicle);
                                    }
                                } else
                                    enableVehicleList.add(objectVehicle);
                            }
                        }

                    } else {
                        if(objectVehicle.getVehicleStatus() !=null && !TextUtils.isEmpty(objectVehicle.getVehicleStatus())) {
                            if (!vehicleStatusName.equalsIgnoreCase("All")) {
                                if (objectVehicle.getVehicleStatus().equalsIgnoreCase(vehicleStatusName)) {
                                    enableVehicleList.add(objectVehicle);
                                }
                            } else
                                enableVehicleList.add(objectVehicle);
                        }
                    }
                }
            }
        }
        return enableVehicleList;
    }

    /**
     * Same rules as getFilterDistanceStatusListAll, but it skips the vehicle whose ID matches
     * Global.GLOBAL_SELECTED_ITEM without regard to case. It dereferences that item for every
     * vehicle, so it needs a global selection to be set.
     */
    private ArrayList<MapObjectVehicle> getFilterDistanceStatusList(ArrayList<MapObjectVehicle> objectVehicles){
        ArrayList<MapObjectVehicle> enableVehicleList = new ArrayList<>();
        if(objectVehicles !=null && objectVehicles.size() >0 ) {
            for (MapObjectVehicle objectVehicle : objectVehicles) {
                if (!objectVehicle.getID().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getID())) {
                    if (objectVehicle.isShowing()) {
                        // Distance is computed only for showing vehicles other than the origin.
                        // The others keep whatever distance was last stored on them.
                        Double distance = findDistanceValue(objectVehicle);

                        if (CONSTANT_DEFAULT_MILES_IN_MILES > 0) {
                            if (distance <= CONSTANT_DEFAULT_MILES_IN_MILES) {
                                if (objectVehicle.getVehicleStatus() != null && !TextUtils.isEmpty(objectVehicle.getVehicleStatus())) {

                                    if (!vehicleStatusName.equalsIgnoreCase("All")) {
                                        if (objectVehicle.getVehicleStatus().equalsIgnoreCase(vehicleStatusName)) {
                                            enableVehicleList.add(objectVehicle);
                                        }
                                    } else
                                        enableVehicleList.add(objectVehicle);
                                }

                            }

                        } else {
                            if (objectVehicle.getVehicleStatus() != null && !TextUtils.isEmpty(objectVehicle.getVehicleStatus())) {
                                if (!vehicleStatusName.equalsIgnoreCase("All")) {
                                    if (objectVehicle.getVehicleStatus().equalsIgnoreCase(vehicleStatusName)) {
                                        enableVehicleList.add(objectVehicle);
                                    }
                                } else
                                    enableVehicleList.add(objectVehicle);
                            }
                        }

                    }
                }
            }
        }
        return enableVehicleList;
    }

    /**
     * A new adapter is built on every call and reads the passed list directly.
     */
    private void setFindNearestAdapter(ArrayList<MapObjectVehicle> list){
        NearestListAdapter nearestListAdapter = new NearestListAdapter(list);
        nearestFindList.setAdapter(nearestListAdapter);
    }

    /**
     * Uses a flat-earth approximation on the WGS-84 ellipsoid, with an equatorial radius of
     * 6378137 m and e² of about 0.0066944. The coordinate differences are scaled by the local
     * radii of curvature at the mean latitude. For example, two points on the equator 0.01° of
     * longitude apart give 0.000174533 rad × 6378137 m ≈ 1113.2 m, which is about 0.692 mi.
     */
    private Double findDistanceValue(MapObjectVehicle mapOV) {
        Double startLat,startLong,nextLat,nextLong;
        startLat = GLOBAL_LATITUDE;
        startLong = GLOBAL_LONGITUDE;
        nextLat = Double.parseDouble(mapOV.getLatitude());
        nextLong = Double.parseDouble(mapOV.getLongitude());
        // The bearing is whatever Global.direction returns, converted to text with String.valueOf
        // and later shown in the list row.
        String currentLocationBearing = String.valueOf(Global.direction(new LatLng(startLat,startLong),new LatLng(nextLat,nextLong)));
        double PI = 3.14159265358979;
        double halfCircleDegrees =  180.0;
        double startLongRad = startLong * PI / halfCircleDegrees;
        double startLatRad = startLat * PI / halfCircleDegrees;
        double nextLongRad = nextLong * PI / halfCircleDegrees;
        double nextLatRad = nextLat * PI / halfCircleDegrees;
        long equatorialRadius = 6378137L;
        double eccentricitySquared = 0.00669437999014132;
        double dLong = nextLongRad - startLongRad;
        double dLat = nextLatRad - startLatRad;
        double meanLat = (nextLatRad + startLatRad) / 2.0;
        // meters per radian east-west and north-south at the mean latitude (flat-earth approximation)
        double eastWestRadius = equatorialRadius * Math.cos(meanLat) / Math.sqrt(1.0 - eccentricitySquared * Math.pow(Math.sin(meanLat), 2.0));
        double northSouthRadius = equatorialRadius * (1.0 - eccentricitySquared) / Math.pow(1.0 - eccentricitySquared * Math.pow(Math.sin(meanLat), 2.0), 1.5);
        double east = dLong * eastWestRadius;
        double north = dLat * northSouthRadius;
        // Converts metres to statute miles at 1609.344 m per mile. A vehicle at the origin itself
        // gives 0.
        Double distance = Math.sqrt(east * east + north * north) / 1609.344;
        // Writes the result onto the shared vehicle object. The sort and the list adapter read it
        // from there.
        mapOV.setDistanceFromObject(distance);
        mapOV.setDirectionHeading(currentLocationBearing);

        return distance;
    }


    /**
     * Shows one row per vehicle with its name, stored distance, heading and icon. It holds the
     * list it was given.
     */
    class NearestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MapObjectVehicle> nearestVehicleList;

        NearestListAdapter(List<MapObjectVehicle> list) {
            nearestVehicleList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View nearView = LayoutInflater.from(me).inflate(R.layout.find_nearest_view, parent, false);

            return new ContainerViewHolder(nearView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;

            // The row position indexes the list directly, and getItemCount uses the same list, so
            // the two always agree.
            final MapObjectVehicle mapObject = nearestVehicleList.get(position);


            containerViewHolder.linearLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSpinner();
                }
            });

            containerViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSpinner();
                }
            });


            if(mapObject !=null) {
                try {
                    String nameObj =mapObject.getName();


                    containerViewHolder.name.setText(nameObj);
                    // Uses three decimals in the default locale, so 0.69170 is shown as "0.692
                    // mi".
                    String format = String.format("%.3f", (mapObject.getDistanceFromObject()));
                    containerViewHolder.distance.setText(format+" mi");
                    containerViewHolder.direction.setText(mapObject.getDirectionHeading());
                    // The icon comes from Global.setIconDrawable. An exception while binding is
                    // caught, so that row keeps whatever its recycled views showed before.
                    int drawableID = Global.setIconDrawable(mapObject, me);
                    containerViewHolder.image.setImageResource(drawableID);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return nearestVehicleList.size();
        }

        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            TextView name,distance, direction;
            ImageView image;
            LinearLayout linearLayoutContainer;
            CardView cardView;
            ContainerViewHolder(View nearView) {
                super(nearView);

                name = nearView.findViewById(R.id.nearest_vehicle_name);
                distance = nearView.findViewById(R.id.nearest_vehicle_distance);
                image = nearView.findViewById(R.id.nearest_vehicle_icon);
                direction = nearView.findViewById(R.id.nearest_vehicle_direction);
                linearLayoutContainer = nearView.findViewById(R.id.LL_status_row);
                cardView = nearView.findViewById(R.id.card_view_container);
            }
        }
    }


    /**
     * Takes one fix: on the first non-null location it stops updates, makes that location the
     * origin in place mode and rebuilds the list.
     */
    class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location){

            if(location !=null){
                // If neither location permission is held, it returns without stopping updates or
                // using the fix.
                if (ActivityCompat.checkSelfPermission(me, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;
                locManager.removeUpdates(locListener);

                GLOBAL_LATITUDE = location.getLatitude();
                GLOBAL_LONGITUDE = location.getLongitude();
                // Place mode keeps the selected vehicle in the results and applies the origin
                // check in getDistanceFilter.
                isGlobalselectedIncluded = true;
                setFindNearestAdapter(getDistanceFilter(Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase())));

            }

        }

        public void onProviderDisabled(String provider){

        }

        public void onProviderEnabled(String provider){

        }

        public void onStatusChanged(String provider, int status, Bundle extras){

        }
    }
    /**
     * Rebuilds the parent spinner through returnRes only when the vehicle map has entries.
     * Otherwise it shows "No data available" and rebuilds the menu. Any exception, such as a null
     * map, is caught and logged.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (Global.mapObjVehicleHashMap.size() > 0) {

                    me.runOnUiThread(returnRes);
                }
                else {
                    Toast.makeText(context,"No data available",Toast.LENGTH_SHORT).show();
                    me.invalidateOptionsMenu();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A location button tap that got no fix yet would keep the providers running.
        if (locManager != null) {
            locManager.removeUpdates(locListener);
        }

    }

    /**
     * Saves the four filter values under the "UserPreferences" file, resets the origin mode, and
     * unregisters the receiver added in onCreateView. The unregister call is wrapped in try
     * because it throws when the receiver is not registered.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        SharedPreferences preferences = me.getSharedPreferences("UserPreferences",Context.MODE_PRIVATE);
        preferences.edit()
                .putInt("VEHICLE_STATUS",GLOBAL_VEHICLE_STATUS)
                .putInt("DISTANCE_FILTER",GLOBAL_DISTANCE_FILTER)
                .putInt("SORT_BY_FILTER",GLOBAL_SORTBy_FILTER)
                .putInt("MILES_VALUES",CONSTANT_DEFAULT_MILES_IN_MILES)
                .apply();
        isGlobalselectedIncluded = false;

        try {
            me.unregisterReceiver(myReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The null check stops a second timer from starting while one is already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(timer == null && refreshRate > 0){
            refresh();
        }
    }

    /**
     * The timer is cancelled, purged and set to null, so the next onResume creates a fresh one; a
     * cancelled Timer cannot be scheduled again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(timer !=null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }
}
