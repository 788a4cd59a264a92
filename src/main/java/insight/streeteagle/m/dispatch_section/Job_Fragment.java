/*
 * Collects a dispatch job's name, notes and destination and submits it to a SOAP service off the
 * UI thread. The destination comes from an option spinner: a long press on the map, an address
 * search, the current GPS or network fix, or a listed map object. Each of these, when it succeeds,
 * writes coordinates and an address into the shared Global.tempLocation. The send button copies
 * Global.tempLocation into Global.garmJob and checks it. It then starts a worker thread that calls
 * submitDispatch, leaves the reply in returnStr and posts returnRes to show it. Map work waits for
 * onMapReady, which runs finishSetup once location permission is held, so newInstance must be
 * called before that for dispatch mode to preselect an object.
 */
package insight.streeteagle.m.dispatch_section;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.global.MarshmallowPermissions;
import insight.streeteagle.m.objects.GarminJob;
import insight.streeteagle.m.objects.LocationInfo;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.webservice.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Registers itself for both map callbacks: getMapAsync in initView leads to onMapReady, and
 * finishSetup installs it as the long-press listener.
 */
public class Job_Fragment extends Fragment  implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener{
    /**
     * Stays null until onMapReady delivers the map, which is why the spinner and long-press paths
     * check it before clearing.
     */
    private GoogleMap gMap;
    /**
     * Points at the most recently added marker; each way of picking a location reassigns it, and
     * gMap.clear() takes the marker off the map while this field keeps referring to it.
     */
    private Marker myMark;
    private RelativeLayout locationMapLayout;
    private ConstraintLayout locationSearchLayout;
    EditText jobName;
    EditText jobNotes;
    private Spinner chooseLocationOption;
    private Spinner currentObjectSelection;
    private LinearLayout linearLayoutExtraSpinner;
    /**
     * Snapshot of Global.mapAllMapObjectArrayList taken in onCreateView; sendJob(String, String)
     * sends nothing when it is empty.
     */
    private ArrayList<MapObjectVehicle> childvehicleList = new ArrayList<>();
    private CustomChildSpinnerAdapter availableObjectSelectedAdapter;
    /**
     * Hand-off from the worker thread to returnRes: the raw submitDispatchResult text, or null
     * when the call or reading its result threw.
     */
    private String returnStr;
    /**
     * Set by currentLocationforAPp from the provider state; each flag that is true registers the
     * shared locListener with that provider.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    private LocationManager locManager;
    /**
     * One listener instance serves both providers, so the single removeUpdates call in
     * onLocationChanged stops both after the first fix.
     */
    private LocationListener locListener = new MyLocationListener();
    /**
     * Progress dialog for the current-location lookup; closed when a fix arrives, or at once when
     * no provider is enabled.
     */
    private ProgressDialog prog;
    /**
     * Set through newInstance; when true, finishSetup preselects mapObjectVehicle instead of
     * placing a starting marker, and the object spinner listener defers to that choice (see
     * checkGloble).
     */
    private Boolean isDispatchTo = false;
    /**
     * Worker started by sendClicked; a new Thread is created for each send.
     */
    Thread thread;
    /**
     * Object to dispatch to; replaced by newInstance(Boolean, MapObjectVehicle) and copied into
     * Global.GLOBAL_SELECTED by finishSetup in dispatch mode.
     */
    private MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();

    /**
     * Name and icon of the object spinner's choice; both must match a list entry, ignoring case,
     * for Global.GLOBAL_SELECTED to change, and an empty name means no match is tried.
     */
    private String scrollPostionName = "";
    private String currentIcon = "";
    /**
     * Visible objects of the chosen category, rebuilt by setChildAdapterView; the object spinner's
     * positions index into this list.
     */
    private ArrayList<MapObjectVehicle> mapOList;
    /**
     * 0 until the object spinner listener has looped over a non-empty list once, then 1 for the
     * rest of this fragment's life.
     */
    private int checkGloble = 0;
    private FloatingActionButton fab_send_job;


    /**
     * Host activity cached in onCreateView. It is the Context for dialogs, the geocoder and
     * permission checks, and the way results are posted to the UI thread.
     */
    private AppCompatActivity me;

    /**
     * Body of the send thread. It is set in onCreateView, so once the view exists sendClicked
     * reuses it.
     */
    private Runnable wsThread;

    /**
     * Static, so one "Sending job" dialog reference is shared by all instances; returnRes and the
     * empty-list branch of sendJob(String, String) dismiss it.
     */
    private static ProgressDialog progress;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; dispatch
     * settings arrive later through newInstance.
     */
    public Job_Fragment()
    {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_new_job, container, false);
        me = (AppCompatActivity)getActivity();

        jobName = view.findViewById(R.id.Dispatch_Job_Name);
        jobNotes = view.findViewById(R.id.Dispatch_Job_Notes);

        chooseLocationOption = view.findViewById(R.id.choose_Location_option);
        // The options are the category names from Global plus three fixed choices, sorted.
        // onItemSelectedListener acts on the item text, so its case labels must match these
        // strings exactly.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(me, R.layout.spinner_item, fillerAlphabetically(Global.getAvlNameSpinnerList(Global.avlCustomObjectList)));
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        chooseLocationOption.setAdapter(dataAdapter);
        chooseLocationOption.setOnItemSelectedListener(onItemSelectedListener);

        fab_send_job = view.findViewById(R.id.fab_send_job);
        fab_send_job.setOnClickListener(performClickOperationListener);

        locManager = (LocationManager)me.getSystemService(Context.LOCATION_SERVICE);
        // A fresh LocationInfo and GarminJob are made for each view, so a location picked in an
        // earlier view is dropped. insightID stays 0 when no item is selected, and the send checks
        // then refuse the job.
        Global.tempLocation = new LocationInfo();
        Global.garmJob = new GarminJob();
        if(Global.GLOBAL_SELECTED_ITEM != null){
            Global.garmJob.insightID = Long.parseLong(Global.GLOBAL_SELECTED_ITEM.getID());
        }

        // Must run after the spinners and button above are found, since it also starts the
        // asynchronous map load.
        initView(view);

        // keep a copy of all map objects
        for(MapObjectVehicle vehicle:Global.mapAllMapObjectArrayList){
            childvehicleList.add(vehicle);
        }

        // Runs on the worker thread and reads the EditTexts at that moment. It does nothing when
        // Global.GLOBAL_SELECTED_ITEM is null.
        wsThread = new Runnable() {


            @Override
            public void run() {
                if(Global.GLOBAL_SELECTED_ITEM!=null){
                    sendJob(jobName.getText().toString(), jobNotes.getText().toString());
                }

            }
        };

        return view;

    }

    /**
     * Adds the three fixed choices to the given list itself and sorts it in natural String order,
     * which is case-sensitive, then prints it to standard output. For example ["Vehicle",
     * "Worker"] becomes ["Address", "Current location", "Map", "Vehicle", "Worker"].
     */
    private List<String> fillerAlphabetically(List<String> avlCustomObjectList) {
            avlCustomObjectList.add("Map");
            avlCustomObjectList.add("Address");
            avlCustomObjectList.add("Current location");
        Collections.sort(avlCustomObjectList);
        System.out.println(avlCustomObjectList);
        return avlCustomObjectList;
    }


    /**
     * Handles a pick in the object spinner. It resolves the picked entry by name and icon back to
     * an element of mapOList, stores it in Global.GLOBAL_SELECTED, and redraws the map for it.
     */
    AdapterView.OnItemSelectedListener newChildClickListenerPerformed = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int positon, long l) {

            // In dispatch mode the position argument is ignored until checkGloble becomes 1, so
            // GLOBAL_SELECTED keeps the object set by finishSetup; otherwise the listed object is
            // the destination from the first call.
            if (checkGloble == 1 || !isDispatchTo) {
                scrollPostionName = mapOList.get(positon).getName();
                currentIcon = mapOList.get(positon).getCurrentIcon();
            }
            // Takes the first entry whose name and icon both equal the remembered ones, ignoring
            // case, and skips entries with empty names. For example, picking "Truck 7" with icon
            // "vehicle" selects the first entry named "truck 7" with icon "Vehicle"; if none
            // matches, GLOBAL_SELECTED keeps its previous value.
            for (int j = 0; j < mapOList.size(); j++) {
                // Set inside the loop, so it only becomes 1 when mapOList has at least one entry.
                checkGloble = 1;
                String name = mapOList.get(j).getName();
                String devIcon = mapOList.get(j).getCurrentIcon();
                if (TextUtils.isEmpty(name)) continue;

                if (!TextUtils.isEmpty(scrollPostionName)) {
                    if (currentIcon.equalsIgnoreCase(devIcon))
                    {
                        if (scrollPostionName.equalsIgnoreCase(name)) {
                            Global.GLOBAL_SELECTED = mapOList.get(j);
                            break;
                        }
                    }
                }
            }
            // Runs even when nothing matched, redrawing the marker for whatever GLOBAL_SELECTED
            // already holds.
            performObjectChangeInExtraSpinner();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    /**
     * Switches the visible input for the chosen location option; an option text not listed in the
     * switch changes nothing.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            String selectedItem = chooseLocationOption.getSelectedItem().toString();

            switch (selectedItem){

                // Hides the search and object inputs; the location then comes from a long press on
                // the map.
                case "Map":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.GONE);
                    break;
                case "Current location":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.GONE);
                    // Old markers are removed before the current-location fix adds its own.
                    if (gMap != null) {
                        gMap.clear();
                    }
                    checkPermisstionMap();
                    break;
                case "Address":
                    locationSearchLayout.setVisibility(View.VISIBLE);
                    linearLayoutExtraSpinner.setVisibility(View.GONE);
                    break;
                // Only this category also makes the map layout visible; the other categories leave
                // its visibility as it is.
                case "Vehicle":
                    locationMapLayout.setVisibility(View.VISIBLE);
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.VISIBLE);

                    // The lowercased label is the key into Global.mapObjVehicleHashMap, so
                    // "Scanned asset" looks up "scanned asset".
                    setChildAdapterView(String.valueOf(selectedItem).toLowerCase());
                    break;
                case "Worker":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.VISIBLE);
                    setChildAdapterView(String.valueOf(selectedItem).toLowerCase());
                    break;

                case "Scanned asset":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.VISIBLE);
                    setChildAdapterView(String.valueOf(selectedItem).toLowerCase());
                    break;
                case "Pulsed asset":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.VISIBLE);
                    setChildAdapterView(String.valueOf(selectedItem).toLowerCase());
                    break;
                case "Location":
                    locationSearchLayout.setVisibility(View.GONE);
                    linearLayoutExtraSpinner.setVisibility(View.VISIBLE);
                    setChildAdapterView(String.valueOf(selectedItem).toLowerCase());
                    break;


            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };



    /**
     * Fills the object spinner with the visible objects of one category. A missing or empty
     * category gives an empty spinner. When the category map itself is null, nothing happens and
     * mapOList keeps its earlier contents.
     */
    private void setChildAdapterView(String desiredVal){

        if (Global.mapObjVehicleHashMap!=null) {
            ArrayList<MapObjectVehicle> childObjExtra = Global.mapObjVehicleHashMap.get(desiredVal);
            mapOList = new ArrayList<MapObjectVehicle>();
            if (childObjExtra != null && childObjExtra.size() > 0) {

                for (MapObjectVehicle mapObject : childObjExtra) {
                    // Only objects whose isShowing() is true are offered.
                    if (mapObject.isShowing())
                         mapOList.add(mapObject);

                }

            }

            // create adapter object 

            availableObjectSelectedAdapter = new CustomChildSpinnerAdapter(me, mapOList);
            currentObjectSelection.setAdapter(availableObjectSelectedAdapter);
            // In dispatch mode this preselects the first entry whose name equals
            // Global.GLOBAL_SELECTED's name, ignoring case.
            for (int i = 0; i < mapOList.size(); i++){
                if (isDispatchTo && !TextUtils.isEmpty(Global.GLOBAL_SELECTED.getName())) {
                    if (mapOList.get(i).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED.getName())) {
                        currentObjectSelection.setSelection(i);
                        break;
                    }
                }
            }

            // The listener is attached after the adapter and the preselection are in place.
            currentObjectSelection.setOnItemSelectedListener(newChildClickListenerPerformed);
            availableObjectSelectedAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {

        linearLayoutExtraSpinner = view.findViewById(R.id.extra_spinner_layout);
        currentObjectSelection = view.findViewById(R.id.spinner_extra_object_selection);
        locationMapLayout = view.findViewById(R.id.location_map_layout);
        locationSearchLayout = view.findViewById(R.id.location_search_address_layout);

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.job_map);
        // Reuses a map fragment already attached in the child fragment manager, for example after
        // recreation, and only creates one when none is attached.
        if (mapFragment == null || !mapFragment.isAdded()) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.job_map, mapFragment).commit();
        }

        // The map arrives later in onMapReady; until then gMap is null.
        mapFragment.getMapAsync(this);

        // The autocomplete widget is looked up in the activity's platform fragment manager, not in
        // this fragment's child manager.
        PlaceAutocompleteFragment  autocompleteFragment = (PlaceAutocompleteFragment)me.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Restrict suggestions to addresses
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .build();
        autocompleteFragment.setFilter(typeFilter);
        // Stores the chosen place in Global.tempLocation, then centres the map on it and marks it
        // with the address as the snippet.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                if(gMap!=null){
                    gMap.clear();
                }
                String info = place.getAddress().toString();
                Global.tempLocation.latitude = place.getLatLng().latitude;
                Global.tempLocation.longitude = place.getLatLng().longitude;
                Global.tempLocation.address = place.getAddress().toString();

                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude),
                        gMap.getMaxZoomLevel() - 5);
                gMap.moveCamera(center);
                myMark = gMap.addMarker(new MarkerOptions()
                        .position(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude))
                        .title("Selected Location")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker()));

                myMark.setSnippet(info);
                myMark.showInfoWindow();
            }

            @Override
            public void onError(Status status) {

            }
        });
    }

    /**
     * Fetches the current location if permission is held. Otherwise it asks with request code 100,
     * whose answer comes back through onRequestPermissionsResult and re-enters this method.
     */
    private void checkPermisstionMap() {
        MarshmallowPermissions mpp = new MarshmallowPermissions(me);
        if (mpp.checkPermissionForLocation()) {
            currentLocationforAPp();
        } else {
            mpp.requestPermissionForLocation(100);
        }
    }

    /**
     * Shows a progress dialog and registers for updates from each enabled provider with no minimum
     * time or distance, so the first fix from either arrives as soon as possible.
     * MyLocationListener closes the dialog.
     */
    private void currentLocationforAPp() {
        prog = ProgressDialog.show(me, "Please wait...", "Retrieving current location ...", true);
        try {
            // Each provider check is wrapped separately, so an exception from one still lets the
            // other be checked; a check that throws leaves its flag at its previous value.
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With neither provider on, the dialog is closed and the user is told; the registration
        // steps below then register nothing.
        if (!gps_enabled && !network_enabled) {
            prog.dismiss();
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(me);
            dialog.setTitle("Attention!");
            dialog.setMessage("Sorry, location is not determined. Please enable location providers");
            dialog.setPositiveButton("OK", null);
            dialog.create().show();
        }

        // requestLocationUpdates needs a granted permission, so the method returns when neither
        // fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (gps_enabled) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        }
        if (network_enabled) {
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        }
    }


    /**
     * Validates the job read from the fragment held in Global.jFrag, which need not be this
     * instance, and hands it to that fragment's sendClicked. Nothing happens when Global.jFrag is
     * null.
     */
    private void sendJob(){
        if (Global.jFrag!= null) {
            String jName = Global.jFrag.jobName.getText().toString();

            String jNotes = Global.jFrag.jobNotes.getText().toString();

            // An empty name is rejected before any location check.
            if (jName.length() <= 0) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(me);
                builder.setTitle("Error");
                builder.setMessage("'JobName' text input cannot be blank");
                builder.setPositiveButton("OK", null);
                builder.show();
            } else if (Global.garmJob != null) {

                // Latitude, longitude and insightID must all be non-zero, because a zero value
                // counts as not set. insightID is 0 when no item was selected in onCreateView.
                if((Global.garmJob.jobLat!=0)&&(Global.garmJob.jobLon!=0)&&(Global.garmJob.insightID!=0)) {
                    Global.jFrag.sendClicked(me, jName, jNotes);

                }
                else{
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(me);
                    builder.setTitle("Error");
                    builder.setMessage("You must select a location first");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }

            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(me);
                builder.setTitle("Error");
                builder.setMessage("You must select a location first");
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }

    /**
     * Handles only the send button.
     */
    View.OnClickListener performClickOperationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){

                case R.id.fab_send_job:

                    // copy the selected location into the job
                    if(Global.tempLocation!=null){
                        Global.garmJob.jobAddress = Global.tempLocation.address;
                        Global.garmJob.jobLat =   Global.tempLocation.latitude;
                        Global.garmJob.jobLon = Global.tempLocation.longitude;
                    }

                    sendJob();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume()
    {
        super.onResume();

        // onCreateView assigns Global.tempLocation, so after the view is built this refresh
        // happens only if it has been set back to null.
        if((me!=null)&&(Global.tempLocation==null))
            me.invalidateOptionsMenu();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView sets me, nothing happens here.
        if ((isVisibleToUser)&&(me != null)&&(Global.tempLocation==null)) {
            me.invalidateOptionsMenu();
        }
    }


    /**
     * Re-checks the job location. If it is set, the send runs on a background thread, with a
     * progress dialog only while online; otherwise an error is shown. jName and jNotes are used
     * only when wsThread is still null, since the runnable made in onCreateView reads the text
     * fields itself.
     */
    public void sendClicked(Context context, final String jName, final String jNotes) {
        if(Global.garmJob!=null) {
            if ((Global.garmJob.jobLat != 0) && (Global.garmJob.jobLon != 0)&&(Global.garmJob.insightID!=0)) {

                if (wsThread == null) {
                    wsThread = new Runnable() {
                        @Override
                        public void run() {
                            sendJob(jName, jNotes);
                        }
                    };
                }
                thread = new Thread(null, wsThread, "MagentoBackground");
                thread.start();

                // When offline, no dialog is created here, which is why returnRes checks progress
                // before dismissing it.
                if(Global.isOnline())
                    progress = ProgressDialog.show(context, "Please wait...", "Sending job ...", true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Error");
                builder.setMessage("You must select a location");
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage("You must select a location");
            builder.setPositiveButton("OK", null);
            builder.show();

        }
    }


    /**
     * Runs on the worker thread. It builds the final GarminJob from Global.GLOBAL_SELECTED_ITEM
     * and Global.tempLocation, sets the WebService parameters, calls submitDispatch synchronously,
     * and posts returnRes with the outcome.
     */
    private void sendJob(String jName, String jNotes) {

        if(!childvehicleList.isEmpty()){
            // The item ID must parse as a long, and only a non-zero ID leads to a request.
            long devID = Long.parseLong(Global.GLOBAL_SELECTED_ITEM.getID());
            if(devID!=0){


                LocationInfo linfo = Global.tempLocation;
                // Replaces Global.garmJob with the job actually sent, using the address and
                // coordinates in Global.tempLocation at send time.
                Global.garmJob = new GarminJob(devID, jName, jNotes, linfo.address, linfo.latitude, linfo.longitude);
                // WebService is configured through these static setters before InvokeMethod is
                // called.
                WebService.setObjectTypeParams(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon());
                WebService.setObjectIdentifierParams(Global.GLOBAL_SELECTED_ITEM.getID());
                WebService.setSubmitJobMsgType(true);
                // The analytics event is written before the call, so it is recorded whether or not
                // the send succeeds.
                Global.writeAnalyticEvent("Dispatch", "Job Sent", "event", "", Global.userInfo.getUsername());
                // If the result property is missing or the call returns null, returnRes shows the
                // error message.
                SoapObject st = WebService.InvokeMethod("submitDispatch");
                try {
                    returnStr = st.getProperty("submitDispatchResult").toString();
                    // Dialogs and views must be touched on the UI thread, so the result is shown
                    // through runOnUiThread.
                    me.runOnUiThread(returnRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnStr = null;
                    me.runOnUiThread(returnRes);
                }
            }
        }else{
            // With no map objects at all, nothing is sent and only the progress dialog, if one is
            // showing, is closed.
            me.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {

                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                }

            });

        }

    }




    /**
     * Runs on the UI thread after a reply arrives. For a reply of the form "STATUS|message" only
     * the text after the first '|' is shown. For example, "SUCCESS|Job sent" displays "Job sent"
     * and clears both inputs. A reply without '|' is shown whole.
     */
    private Runnable returnRes = new Runnable()
    {


        @Override
        public void run()
        {
            // No dialog was shown when the phone was offline.
            if (progress != null && progress.isShowing())
                progress.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(me);
            builder.setTitle("Job Information");

            if (returnStr!=null)
            {
                // The pattern is a character class holding only '|', so it splits on the literal
                // pipe; "A|B|C" gives ["A", "B", "C"], and only "B" is shown.
                String[] parts = returnStr.toString().split("[\\|]");
                // Only a SUCCESS prefix clears the inputs; both branches pick the message the same
                // way.
                if (returnStr.toString().startsWith("SUCCESS"))
                {
                    returnStr = parts.length > 1 ? parts[1] : returnStr;
                    jobName.setText("");
                    jobNotes.setText("");
                } else {
                    returnStr = parts.length > 1 ? parts[1] : returnStr;
                }

                builder.setMessage(returnStr);
            }
            else
            {
                // Null means the call or reading its result failed.
                builder.setMessage("Unable to send job. Please contact StreetEagle Support");
            }

            builder.setPositiveButton("OK", null);
            builder.show();

        }

    };


    /**
     * Configures this existing instance. Call it before the map is ready, since finishSetup reads
     * isDispatchTo and mapObjectVehicle.
     */
    public void newInstance(Boolean isDispatchTo, MapObjectVehicle objParams) {
        this.isDispatchTo = isDispatchTo;
        this.mapObjectVehicle = objParams;
    }

    /**
     * Sets dispatch mode only; mapObjectVehicle keeps its current value, which starts as an empty
     * MapObjectVehicle.
     */
    public void newInstance(Boolean isDispatchTO) {
        this.isDispatchTo = isDispatchTO;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 comes from finishSetup and code 100 from checkPermisstionMap. For code
        // 100, a grant re-runs the check and proceeds to fetch the location; a denial prompts
        // again only while the user has not asked never to be asked again.
        switch (requestCode) {
            case 1:
                finishSetup();
                break;

            case 100:
                // The code-100 handling applies only from API level M, where runtime permissions
                // exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        checkPermisstionMap();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(me, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        checkPermisstionMap();
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Stores the map and turns off the toolbar and compass. Without location permission it stops
     * there, so finishSetup, the map type and the menu refresh are all skipped.
     */
    public void onMapReady(GoogleMap googleMap) {


        gMap = googleMap;
        UiSettings settings = googleMap.getUiSettings();
        gMap.getUiSettings().setMapToolbarEnabled(false);
        settings.setCompassEnabled(false);

        if ((ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // The my-location layer is off here and is turned on again in finishSetup once permission
        // is confirmed; its button stays hidden.
        gMap.setMyLocationEnabled(false);
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        finishSetup();

        // The "mapType" preference selects hybrid when true and normal otherwise, defaulting to
        // normal.
        if (Global.mApplication.myPrefs().getBoolean("mapType", false)) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        me.invalidateOptionsMenu();
    }

    /**
     * Finds the location option whose text equals the given string, ignoring case; for example the
     * icon "vehicle" finds "Vehicle". It falls back to 0, the first sorted option, when nothing
     * matches.
     */
    private int getIndex(String myString) {
        for (int i = 0; i < chooseLocationOption.getCount(); i++) {
            if (chooseLocationOption.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Completes map setup once location permission is held. Without permission, it asks for both
     * location permissions with request code 1 on API level M and later, then returns.
     */
    private void finishSetup() {
        LatLng curLatlng;
        if ((ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissionsResult = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                me.requestPermissions(permissionsResult, 1);
            }
            return;
        }

        gMap.setMyLocationEnabled(true);
        // In dispatch mode, the object becomes Global.GLOBAL_SELECTED and its category is chosen
        // in the option spinner. That choice reaches onItemSelectedListener, which fills the
        // object spinner and preselects the object by name.
        if (isDispatchTo) {
            Global.GLOBAL_SELECTED = mapObjectVehicle;
            chooseLocationOption.setSelection(getIndex(Global.GLOBAL_SELECTED.getCurrentIcon()));
        } else {
            // Otherwise a marker is placed at a fixed starting point and reverse-geocoded, and the
            // camera zooms out to level 3.
            curLatlng = new LatLng(38.513788, -99.799805);
            myMark = gMap.addMarker(new MarkerOptions()
            .position(curLatlng)
            .title("New Location")
            .snippet(""));

            getAddress(curLatlng);
            CameraUpdate center = CameraUpdateFactory.newLatLng(curLatlng);
            gMap.moveCamera(center);

            gMap.animateCamera(CameraUpdateFactory.zoomTo(3));
        }
        // Returning null from getInfoWindow keeps the default window frame and fills its contents
        // from getInfoContents, a layout showing the marker's title and snippet.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }


            @Override
            public View getInfoContents(Marker marker) {

                View v = getLayoutInflater().inflate(R.layout.info_window, null);

                TextView infoTitle = v.findViewById(R.id.infoTitle);
                TextView infoSnippet = v.findViewById(R.id.infoSnippet);

                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());

                return v;
            }
        });

        // Long presses are handled only after finishSetup has got this far, that is once
        // permission is held.
        gMap.setOnMapLongClickListener(this);
    }

    /**
     * myMark may not exist yet, when the chosen option placed no marker. gMap.clear() removes
     * every marker, and getAddress adds a new one only when geocoding returns a result.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if (myMark != null)
            myMark.setPosition(latLng);
        if (gMap != null) {
            gMap.clear();
        }
        getAddress(latLng);
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        gMap.moveCamera(center);
    }

    /**
     * Reverse-geocodes loc on the calling thread, which blocks while the geocoder works. On
     * success it adds a marker and stores the address and coordinates in Global.tempLocation. On
     * failure or no result, Global.tempLocation is left unchanged.
     */
    private void getAddress(LatLng loc) {
        String strReturnedAddress = "";
        List<Address> addresses = null;

        Geocoder geocoder = new Geocoder(me, Locale.getDefault());
        StringBuilder strReturnedAddressBuilder = new StringBuilder();
        try {
            addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if ((addresses != null) && (addresses.size() > 0)) {
            Address returnedAddress = addresses.get(0);

            try {
                for (int i = 0; i < addresses.size(); i++) {
                    strReturnedAddressBuilder.append(returnedAddress.getAddressLine(i)).append(", ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            strReturnedAddress = strReturnedAddressBuilder.toString();
            // Strips the trailing ", ", so "1 Main St, " becomes "1 Main St".
            strReturnedAddress = strReturnedAddress.substring(0, strReturnedAddress.length() - 2);
            if (myMark != null)
                myMark.setSnippet(strReturnedAddress);
            // The old marker, if any, gets the text first. Then myMark is pointed to a new marker
            // carrying the country name as its title.
            myMark = gMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .title(returnedAddress.getCountryName())
                    .snippet(strReturnedAddress));
            myMark.showInfoWindow();
            Global.tempLocation.address = strReturnedAddress;
            Global.tempLocation.latitude = loc.latitude;
            Global.tempLocation.longitude = loc.longitude;

        } else {
            // With no result, no new marker is added and the old marker's info window is hidden.
            if (myMark != null)
                myMark.hideInfoWindow();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Listens to the GPS/network data and accordingly measure the position
     */

    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {


            String strReturnedAddress = "";
            List<Address> addresses = null;
            if (location != null) {

                if ((ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }

                // Removing this listener stops both providers, since the same listener was
                // registered with each.
                locManager.removeUpdates(locListener);

                // Coordinates are stored even when no address is found, in which case
                // Global.tempLocation.address keeps its earlier value.
                Global.tempLocation.latitude = location.getLatitude();
                Global.tempLocation.longitude = location.getLongitude();
                addresses = Global.reverseGeocode(me, location.getLatitude(), location.getLongitude());

                // The geocoder gives an empty list where it finds no address, null only on failure.
                if (addresses != null && addresses.size() > 0) {

                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddressBuilder = new StringBuilder();

                    try {
                        for (int i = 0; i < addresses.size(); i++) {
                            strReturnedAddressBuilder.append(returnedAddress.getAddressLine(i)).append(", ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    strReturnedAddress = strReturnedAddressBuilder.toString();
                    // Strips the trailing ", " added after the last line.
                    strReturnedAddress = strReturnedAddress.substring(0, strReturnedAddress.length() - 2);
                    Global.tempLocation.address = strReturnedAddress;
                }
                if (location != null) {
                    // Same zoom rule as the address search: five levels below the maximum.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                            gMap.getMaxZoomLevel() - 5);
                    gMap.moveCamera(center);
                    myMark = gMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title("Current Location")
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker()));

                    if (myMark != null) {
                        myMark.setSnippet(strReturnedAddress);
                        myMark.showInfoWindow();
                    }
                }

                // Closes the dialog opened by currentLocationforAPp.
                prog.dismiss();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Moves the pick to the selected map object. It clears the map, marks the object's position,
     * and copies its display text and coordinates into Global.tempLocation; nothing happens before
     * the map is ready.
     */
    private void performObjectChangeInExtraSpinner() {
        if (gMap != null ) {
            gMap.clear();

            if (Global.GLOBAL_SELECTED != null) {
                // Positions are stored as text; a value that does not parse as a double throws
                // NumberFormatException here.
                double latitude = Double.parseDouble(Global.GLOBAL_SELECTED.getLatitude());
                double longitude = Double.parseDouble(Global.GLOBAL_SELECTED.getLongitude());
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),
                        gMap.getMaxZoomLevel() - 5);
                gMap.moveCamera(center);
                myMark = gMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(Global.GLOBAL_SELECTED.getName())
                        .icon(BitmapDescriptorFactory
                                .defaultMarker()));

                String info = Global.GLOBAL_SELECTED.getTextToDisplay();
                if (myMark != null) {
                    myMark.setSnippet(info);
                    myMark.showInfoWindow();
                }
                // The address stored is the object's display text, not a geocoded address.
                Global.tempLocation.address = info;
                Global.tempLocation.latitude = latitude;
                Global.tempLocation.longitude = longitude;
            }
        }
    }

}
