/*
 * Draws one route's stops and its assigned vehicle on a Google map and keeps them current.
 * onCreate reads the route title and vehicle id, attaches the map fragment and registers
 * StatusReceiver. onMapReady applies the saved map type and style and starts DoWork, which clears
 * the map, adds a marker per stop of Global.jobDataList on the UI thread, then fits the camera
 * through showAllOption. The refresh menu item shows a dialog and calls getAVLdata. When the
 * Global.ACTION_STRING broadcast reports rows, returnRes moves this route's row into
 * Global.jobDataList and runs DoWork again.
 */
package insight.streeteagle.m.workstatus.activites;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.GetWorkdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.JobObject;
import insight.streeteagle.m.objects.LiveRouteDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;
import java.util.List;

public class RouteMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Static, so it outlives any one instance. DoWork appends each stop marker it adds, and
     * showAll reads the list for its bounds.
     */
    private static List<Marker> mapOverlays = new ArrayList<>();
    private GoogleMap gMap;
    /**
     * Rebuilt for each stop in onProgressUpdate.
     */
    VectorMasterDrawable vect;
    private Toolbar mTopToolbar;
    private ImageView mapZoomAll;
    private TextView titleMapRoute;
    private ProgressDialog progress;
    private String titleRoute;
    private String vehicleID;
    /**
     * Read from the mapType preference in onMapReady; true selects the hybrid map.
     */
    private boolean satMap = false;
    private boolean REFRESH_DATA = false;
    ArrayList<MapObjectVehicle> mapObjectVehicleArrayList;
    MapObjectVehicle mapObjectVehicle;
    private StatusReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);

        // set the screen orientation on tablet devices
        Global.setOrientationOnTab(this);
        mTopToolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        invalidateOptionsMenu();
        mapZoomAll = findViewById(R.id.map_zoom_all);
        mapZoomAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refits the camera to the current stops and adds the vehicle marker.
                showAllOption(Global.jobDataList);
            }
        });

        titleMapRoute = findViewById(R.id.title_route_map);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            titleRoute = bundle.getString("JOB_NAME");
            vehicleID = bundle.getString("VEHICLE_ID");
        }
        // titleRoute stays null without extras. The heading is then blank and returnRes matches no
        // row.
        titleMapRoute.setText(titleRoute);
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initializing the map
        FragmentManager fragmentManager = getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.route_map);
        // Reuses a map fragment already added to the container, for example after a configuration
        // change, and creates one only when none is added.
        if (mapFragment == null || !mapFragment.isAdded()) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.route_map, mapFragment).commit();
        }
        // gMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);


        // Registered here and unregistered in onDestroy.
        myReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter(Global.ACTION_STRING);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Reacts to Global.ACTION_STRING. When rows are present, returnRes redraws the stops; an empty
     * list only closes the dialog and rebuilds the menu. If Global.workData is null, size() throws
     * and the catch drops the broadcast.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Global.workData.size() > 0) {
                    runOnUiThread(returnRes);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing())
                                progress.cancel();
                        }
                    });
                    invalidateOptionsMenu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the dialog before DoWork starts, so DoWork's own cancel in onPostExecute then finds
     * nothing showing.
     */
    Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            if (progress != null && progress.isShowing())
                progress.cancel();
            // The refreshed rows may hold several routes: this route's stops are those of its row
            for (LiveRouteDTO row : Global.workData)
                if (row.getTitle().equals(titleRoute)) Global.jobDataList = Global.getNewJobObjectList(row.getJob_list());
            // Run it in different Thread AsyncTask
           new DoWork(RouteMap.this).execute();
        }
    };

    /**
     * clears the work data and enqueues GetWorkdata to fetch it again
     */
    public void getAVLdata() {
        // Clearing first means that a broadcast arriving before new rows are added takes the
        // receiver's empty branch.
        if (Global.workData != null)
            Global.workData.clear();
        Intent intent = new Intent(this, GetWorkdata.class);
        GetWorkdata.enqueueWork(this, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // The user cannot cancel this dialog. returnRes, the receiver's empty branch or
            // DoWork's onPostExecute closes it.
            progress = ProgressDialog.show(this, "Please wait....", "Fetching Job Stop", true, false);
            REFRESH_DATA = true;
            getAVLdata();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Hides the map toolbar that otherwise appears when a marker is tapped.
        gMap.getUiSettings().setMapToolbarEnabled(false);

        // The preference defaults to false, so the normal map is used when none was saved.
        satMap = Global.mApplication.myPrefs().getBoolean("mapType", false);
        if (satMap)
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        showNightModeMap();
        // First draw of the stops; the same task runs again after each refresh with rows.
        new DoWork(this).execute();
        // Returning null from getInfoWindow keeps the default bubble frame and fills it with
        // getInfoContents, which shows the marker's title and its newline-separated snippet in
        // info_window.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.info_window, null);
                TextView txtTitle = v.findViewById(R.id.infoTitle);
                TextView infoSnippet = v.findViewById(R.id.infoSnippet);

                txtTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());

                return v;
            }
        });
    }

    /**
     * Applies the raw style_json when night mode is on, or when auto night mode is on and
     * isAutoNightModeRange() holds; in every other case the string resource style_json is used.
     * setMapStyle returns false when the JSON cannot be parsed, and loadRawResourceStyle throws
     * Resources.NotFoundException for a missing resource. Both cases are only logged.
     */
    private void showNightModeMap() {
        try {
            boolean success = false;
            // Style the base map from the raw resource or the string resource
            // depending on the night mode settings.
            if (Global.isAutoNightMode) {
                if(Global.isAutoNightModeRange()){
                    success = gMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    this, R.raw.style_json));
                }else{
                    success = gMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
                }
            }else if (Global.isNightMode) {
                success = gMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.style_json));
            } else {
                success = gMap.setMapStyle(new MapStyleOptions(getResources()
                        .getString(R.string.style_json)));
            }

            if (!success) {
                Log.e("Map", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("Map", "Can't find style. Error: ", e);
        }
    }

    /**
     * Adds the vehicle marker, then fits the camera to every marker in mapOverlays with 80 px
     * padding. The vehicle marker is not in mapOverlays, so it is not part of the bounds. The size
     * check matters because LatLngBounds.Builder.build() throws IllegalStateException when nothing
     * was included.
     */
    public void showAll() {
        try {
            // show assigned vehicle
            callAssignedVehicleIconMarker();

            if (mapOverlays.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker mov : mapOverlays) {
                    builder.include(mov.getPosition());
                }
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory
                        .newLatLngBounds(bounds, 80);
                gMap.animateCamera(cu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adds a marker for the assigned vehicle whose id was passed in the intent extras
     */
    private void callAssignedVehicleIconMarker() {
        // Without a vehicle id, nothing is drawn.
        if (!TextUtils.isEmpty(vehicleID)) {
            mapObjectVehicleArrayList = new ArrayList<>();
            // The list stored under the key "vehicle". If it is absent, size() throws and the
            // caller's catch skips its camera move.
            mapObjectVehicleArrayList = Global.mapObjVehicleHashMap.get("vehicle");

            for (int k = 0; k < mapObjectVehicleArrayList.size(); k++) {
                // check the vehicle id matched with the data
                if (vehicleID.equalsIgnoreCase(mapObjectVehicleArrayList.get(k).getID())) {
                    // IDs compare ignoring case, so "v12" matches "V12". The loop stops at the
                    // first match, so each call adds at most one vehicle marker.
                    mapObjectVehicle = mapObjectVehicleArrayList.get(k);
                    int drawableInt = Global.setIconDrawable(mapObjectVehicle, this);
                    // Coordinates arrive as strings. A non-numeric one throws
                    // NumberFormatException, which the caller's catch handles.
                    LatLng vehicleLatLng = new LatLng(Double.parseDouble(mapObjectVehicle.getLatitude()), Double.parseDouble(mapObjectVehicle.getLongitude()));
                    gMap
                            .addMarker(new MarkerOptions()
                                    .position(vehicleLatLng)
                                    .title(mapObjectVehicle.getBadVehicle())
                                    .snippet(Global.getSnippetValueConverter(mapObjectVehicle.getTextToDisplay(), mapObjectVehicle))
                                    .icon(BitmapDescriptorFactory.fromResource(drawableInt)));

                    break;
                }
            }
        }
    }

    /**
     * Redraws the stop markers. The background step only walks Global.jobDataList and hands each
     * non-null stop to onProgressUpdate, which runs on the UI thread where markers may be added.
     * onPostExecute then closes the dialog and fits the camera.
     */
    protected class DoWork extends AsyncTask<String, JobObject, Boolean> {

        private final RouteMap activity;

        public DoWork(RouteMap activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // gMap is null when a broadcast starts the task before onMapReady. Clearing also
            // removes the vehicle marker, which showAllOption adds back in onPostExecute.
            if (gMap != null)
                gMap.clear();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (Global.jobDataList.size() > 0) {
                for (JobObject jobData : Global.jobDataList) {
                    if (jobData != null) {
                        publishProgress(jobData);
                    }
                }
            }
            // onPostExecute does not read this result.
            return true;
        }

        @Override
        protected void onProgressUpdate(JobObject... values) {
            super.onProgressUpdate(values);
            JobObject job = values[0];
            // Info windows show plain text, so backticks, <br> and <br/> in the snippet become
            // line breaks: "A`B<br/>C" becomes three lines A, B and C. An empty or null snippet
            // leaves the text empty.
            String attribute = "";
            if (!TextUtils.isEmpty(job.getSnippet()))
                attribute = job.getSnippet().replaceAll("`", "\n").replaceAll("<br>", "\n").replaceAll("<br/>", "\n");

            vect = new VectorMasterDrawable(RouteMap.this, R.drawable.stop_order);
            String CORRECT_PATH = job.getSvgPath();
            try {
                // A stop whose coordinates are not numbers, or whose svg path is not a key in
                // SVG_PATH_HASHMAP, gets no marker. The latter still counts toward the camera
                // bounds in showAllOption.
                LatLng jobLatLng = new LatLng(Double.parseDouble(job.getLatitude()), Double.parseDouble(job.getLongitude()));
                if (Global.SVG_PATH_HASHMAP.containsKey(CORRECT_PATH)) {
                    String REPLACED_PATH = Global.SVG_PATH_HASHMAP.get(CORRECT_PATH);
                    // The vector's path named path_value receives the mapped path data, is rebuilt
                    // and is filled with the stop's color. Color.parseColor throws on a bad color,
                    // and the catch skips that stop.
                    PathModel pathModel = vect.getPathModelByName("path_value");
                    pathModel.setPathData(REPLACED_PATH);
                    pathModel.buildPath(true);
                    pathModel.setFillType(Path.FillType.WINDING);
                    pathModel.setFillColor(Color.parseColor(job.getStopColor()));

                    Marker m = gMap
                            .addMarker(new MarkerOptions()
                                    .position(jobLatLng)
                                    .title(job.getTitle())
                                    .snippet(attribute)
                                    .icon(BitmapDescriptorFactory.fromBitmap(Global.getBitmapFromVectorDrawable(vect, false))));

                    // Kept for showAll's bounds.
                    mapOverlays.add(m);

                    System.out.println("CORRECT_PATH :" + CORRECT_PATH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR: PATH_PARSING problem : " + CORRECT_PATH+"\t"+e);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (progress != null && progress.isShowing())
                progress.cancel();

            // Runs after every published stop has been handled, so the vehicle marker is added
            // after the clear in onPreExecute.
            showAllOption(Global.jobDataList);
        }


    }

    /**
     * shows the assigned vehicle and moves the camera to fit all stops with non-zero coordinates
     *
     * @param jobObjectLocal the stops to fit in the view
     */
    public void showAllOption(ArrayList<JobObject> jobObjectLocal) {
        try {
            // show assigned vehicle
            callAssignedVehicleIconMarker();

            // The vehicle marker is drawn but not added to this builder, so it can lie outside the
            // fitted view.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (JobObject job : jobObjectLocal) {
                // A stop with non-numeric coordinates throws here and ends the whole loop, so the
                // camera does not move.
                double lat = Double.parseDouble(job.getLatitude());
                double lng = Double.parseDouble(job.getLongitude());
                // A zero in either coordinate excludes the stop: (0, 5) and (5, 0) are both
                // skipped, while (5, 5) is included.
                if (lat != 0 && lng != 0) {
                    LatLng stop = new LatLng(lat, lng);
                    // The API will make sure all positions of the markers are between the bounds
                    builder.include(stop);
                }
            }
            // With no stop included, build() throws IllegalStateException and the catch leaves the
            // camera where it is.
            LatLngBounds bounds = builder.build();
            // Use the movement camera to go to the markers
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 80);
            // The 80 passed above is the padding in pixels kept between the bounds and the map
            // edges.
            gMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered. The catch keeps onDestroy from failing in that case.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
