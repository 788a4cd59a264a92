/*
 * Shows the tracked objects of five types (vehicles, locations, workers, pulsed assets and scanned
 * assets) as markers on a GoogleMap, and keeps two spinners, layer toggles, clustering and a
 * settings panel in step with them. onCreateView borrows shared widgets from DrawerActivity and
 * asks for the map. onMapReady then builds one MarkerManager with five ClusterManagers on it,
 * restores saved filters and calls setMapData, which either reuses Global.mapObjVehicleHashMap or
 * fetches each type over SOAP. plotMarkersOnMap then draws markers, refills the spinners, rebuilds
 * clusters and starts the refresh timer. Timer ticks and menu refreshes queue GetAVLSdata work,
 * and MapReceiver and EditNameReceiver clear markers and plot again when their broadcasts arrive.
 * State is shared through Global static fields, static per-type marker lists and
 * SharedPreferences, and every lookup splits marker and cluster item titles of the form
 * name!S!type!S!plotFlag.
 */
package insight.streeteagle.m.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.ui.IconGenerator;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.Feedback_Screen;
import insight.streeteagle.m.activitys.FilterAllVehiclesActivity;
import insight.streeteagle.m.activitys.LoginScreen;
import insight.streeteagle.m.activitys.StreetViewPanoramaActivity;
import insight.streeteagle.m.adapters.ClusterLayeredListViewAdapter;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.customSpinner.adapter.SearchSpinnerAdapter;
import insight.streeteagle.m.customSpinner.interfaces.IStatusListener;
import insight.streeteagle.m.fragments.bottomsheet.OnFragmentInteractionListener;
import insight.streeteagle.m.global.CustomClusterItem;
import insight.streeteagle.m.global.CustomClusterRenderer;
import insight.streeteagle.m.global.GetAVLSdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.AvailableObjectDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.StreetViewMarkerDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Map_Fragment extends Fragment implements OnMapReadyCallback, ClusterLayeredListViewAdapter.onCheckedListener {

    private static String TAG = Map_Fragment.class.getSimpleName();
    private GoogleMap gMap;
    /**
     * markerManager owns every marker collection on this map. mMarkerCollection holds the plain
     * per-object markers, the vehicle labels and the current and searched location markers, while
     * the five cluster managers take their own collections from the same manager. Both are rebuilt
     * on each onMapReady, and the old mMarkerCollection is cleared first.
     */
    private MarkerManager markerManager;
    private MarkerManager.Collection mMarkerCollection;
    private OnHideShowListener mListener;

    /**
     * clusterListViewAdapter fills the cluster list in the quick settings dialog and
     * settingClusterListViewAdapter fills the one in the side settings panel. Whenever the cluster
     * filter list changes, both are recreated rather than notified.
     */
    private ClusterLayeredListViewAdapter clusterListViewAdapter, settingClusterListViewAdapter;
    private LinearLayoutManager linearLayoutManager, settingLinearLayoutManager;
    /**
     * refreshRate is the auto refresh period in seconds, read from "refereshRateTimer" only in
     * onActivityCreated; 0 means no timer is started. iconDrawable is a scratch field that holds
     * the drawable id of the marker or cluster item being built.
     */
    private int iconDrawable, refreshRate = 0;
    /**
     * me is the host activity, set in onCreateView. Nearly every view, dialog and runOnUiThread
     * call in this class goes through it, and because it is static it keeps pointing at the last
     * activity that created this fragment's view.
     */
    private static AppCompatActivity me;
    private FloatingActionButton currentLocationAction, directionLocationAction, layerMap, searchButton, targetButton, directionCompass, settingLayerMap;
    private boolean satMap;
    /**
     * mapObjectList is the object list of the type chosen in the parent spinner, looked up in
     * Global.mapObjVehicleHashMap. removeZeroLatLongArrayList holds the shown objects whose
     * latitude and longitude are both non-zero; plotMarkersOnMap fills it, and only those objects
     * get markers.
     */
    private ArrayList<MapObjectVehicle> mapObjectList = new ArrayList<>(), removeZeroLatLongArrayList;
    private AppCompatSpinner globalAvailableObjSpinner;
    /**
     * curretnSpinnerItemName is the lower-cased type name of the selected parent spinner row. It
     * is the key into Global.mapObjVehicleHashMap and becomes Global.CURRENT_SELECTED_ITEM when a
     * single object is picked.
     */
    private String curretnSpinnerItemName = "";
    private InfoAdapter myAdapter;
    /**
     * wasPaused becomes true in onPause. onResume then restarts refresh and queues a fetch,
     * while plotMarkersOnMap only starts a timer while it is still false.
     */
    private boolean isLayerLayoutShowing = false, locOn = false, isVehicleFiltered = false, wasPaused = false, isClusterAvailable = false, isFollowSelected = false, isVehicleLabel = true,
            isAnyClusterExist = false, isTraficOn;
    /**
     * nightModeSetting mirrors the "night_mode" preference, which defaults to "AUTO". It is used
     * only as the text of the night mode buttons.
     */
    private String nightModeSetting = "AUTO";

    // Markers Collection
    private static List<Marker> mapOverlaysVehicle = new ArrayList<>(), labelMarkerVehicleList = new ArrayList<>();
    /**
     * Plain markers per object type, filled by setMarkerOnMap through addMarkerToRelatedMarkerList
     * and read through getRelatedMarkerList. They are static, so they survive a view rebuild and
     * are reachable from those static helpers. MapReceiver, EditNameReceiver and
     * CheckAutoRefreshLimits empty or replace them before markers are drawn again.
     */
    private static List<Marker> mapOverlaysLocation = new ArrayList<>(), mapOverlaysPulsedAsset = new ArrayList<>(), mapOverlaysScannedAsset = new ArrayList<>(),
            mapOverlaysWorker = new ArrayList<>();

    /**
     * mapOverlayAllList is rebuilt by showAll as the union of the per-type lists, and is used only
     * to compute the bounds that frame every marker.
     */
    private static List<Marker> mapOverlayAllList = new ArrayList<>();
    private Thread thread;
    /**
     * timer is created by refresh() and is cancelled and nulled in onPause. A null timer is what
     * lets plotMarkersOnMap and onResume start a new one.
     */
    private Timer timer;
    private SearchableSpinner globalVehSpinner;
    private ProgressBar globalProgress;
    private MenuItem refreshItem;
    private Intent servIntent;
    private Marker findLocationMarker;
    private LinearLayout  linearLayoutLayerMap;
    private ListView layeredListView;
    private ImageView chkMapTrafficOnOff, imgStreetView;
    private Button vehFilter, scannedAssetFilter, pulsedAssetFilter, workerFilter, locationFilter, startScreen, mapType, refreshRateSetting, quickNightMode;
    private Switch vehicleLabelMode, followSelectedMode, quickVehicleLabelMode, quickFollowSelectedMode;
    private SearchSpinnerAdapter customSpinnerAdapter;
    private CustomParentSpinnerAdapter availableObjAdapter;
    private LayeredListViewAdapter listViewAdapter;
    private LinearLayout linearLayoutSettingFragmentMap;
    private RecyclerView clusterListView, settingClusterListView;
    private CheckBox showAllCluster, showAllSettingCluster;
    /**
     * markerLatLong is the position of the last tapped or focused marker. The target button
     * recentres on it and the street view button opens a panorama there; both do nothing while it
     * is null.
     */
    private LatLng markerLatLong;
    private EditNameReceiver editNameReceiver;
    private MapReceiver myReceiver;
    private ProgressDialog loadingDialog;
    /**
     * markerClusterVehicleCollection holds the rendered markers of whichever cluster manager
     * matched the selected object's type, and showInfoWindowForClusterMarker searches it.
     */
    private Collection<Marker> markerClusterVehicleCollection;
    /**
     * There is one ClusterManager per object type, and all of them share markerManager. The
     * mapping is: mVehicleClusterManager is vehicle, 1 is location, 2 is worker, 3 is pulsed asset and 4
     * is scanned asset. addItems, onClusterItemClickListener and childCustomSpinnerValueSet all
     * rely on this same mapping, so it must stay the same in every place.
     */
    private ClusterManager<CustomClusterItem> mVehicleClusterManager, mLocationClusterManager, mWorkerClusterManager, mPulsedAssetClusterManager, mScannedAssetClusterManager;
    /**
     * One renderer per cluster manager, each created with and set on the manager of the same type
     * in onMapReady; they decide how that type's items and clusters are drawn.
     */
    private CustomClusterRenderer vehicleClusterRenderer;
    private LocationClusterRenderer locationClusterRenderer;
    private WorkerClusterRenderer workerClusterRenderer;
    private PulsedAssetClusterRenderer pulsedAssetClusterRenderer;
    private ScannedAssetClusterRenderer scannedAssetClusterRenderer;
    /**
     * positionCount is the last parent spinner row chosen and is restored when "all" is selected.
     * countAttempt counts retries of callWebServiceForSEObject for the current type and is reset
     * before each type. PLACE_AUTOCOMPLETE_REQUEST_CODE ties the place search result back in
     * onActivityResult.
     */
    private int positionCount = 0, countAttempt = 0, PLACE_AUTOCOMPLETE_REQUEST_CODE = 100;
    /**
     * getSelectedClusterItem overwrites iconName and vehicleName for every item it scans, and
     * showInfoWindowForClusterMarker then reads them. currentName and currentIconName name the
     * object picked in the child spinner and are the target that both searches match against.
     */
    private String iconName = "", vehicleName = "", currentName = "", currentIconName = "";
    /**
     * markerListNew collects candidate plain markers for setDefaultMapMarker;
     * childCustomSpinnerValueSet gives it a fresh list before each search.
     */
    private List<Marker> markerListNew;
    /**
     * MapReceiver sets IS_AUTO_MANUAL_REFRESH when new data arrives. While it is true, the parent
     * spinner handler does not rebuild the child spinner and row 0 of the child spinner does not
     * re-frame the map, so a refresh keeps the user's view. plotMarkersOnMap clears it after
     * refilling the child spinner.
     */
    private boolean IS_AUTO_MANUAL_REFRESH = false;

    /**
     * Vehicle labels and vehicle clustering exclude each other. Turning labels on while clustering
     * is on unchecks both "cluster all" checkboxes, which runs onCheckChangeListener on a real
     * change. When Global.IS_VEHICLE_CLUSTER is set, it also unchecks the vehicle cluster entry,
     * redraws both lists and saves them. Global.IS_CHANGED makes the quick dialog's close button
     * fetch data again; turning labels off only stores the flag.
     */
    CompoundButton.OnCheckedChangeListener onVehicleLabelModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setSharedPreference("vehicle_label_mode", isChecked);
            isVehicleLabel = isChecked;
            Global.IS_CHANGED = true;
            if (isChecked) {
                if (isClusterAvailable) {
                    if(showAllCluster != null)
                        showAllCluster.setChecked(false);
                    if(showAllSettingCluster != null)
                        showAllSettingCluster.setChecked(false);
                    setSharedPreference("cluster_mode", false);
                }
                if (Global.IS_VEHICLE_CLUSTER) {
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                            Global.CLUSTER_FILTER_LIST.get(i).setChecked(false);
                        }
                    }
                    if (clusterListView != null) {
                        clusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, Global.CLUSTER_FILTER_LIST);
                        clusterListView.setAdapter(clusterListViewAdapter);
                    }
                    if (linearLayoutSettingFragmentMap != null && linearLayoutSettingFragmentMap.isShown()) {
                        settingClusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, Global.CLUSTER_FILTER_LIST);
                        settingClusterListView.setAdapter(settingClusterListViewAdapter);
                    }
                    // Saving the list as FILTERED_CLUSTER_LAYER keeps the stored cluster choices
                    // in step with Global.CLUSTER_FILTER_LIST after the vehicle entry was
                    // unchecked.
                    Gson gson = new Gson();
                    String filteredCluster = gson.toJson(Global.CLUSTER_FILTER_LIST);
                    Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", filteredCluster).apply();
                }
            }
        }
    };
    /**
     * Handles the "cluster all" checkbox in both settings views and builds a new cluster filter
     * list. Checking it clusters every type and turns vehicle labels off. Unchecking it with
     * labels on clears only the vehicle entry. Unchecking it with labels off turns a list whose
     * entries all share one state into an all-unchecked list, and keeps a mixed list as it is.
     */
    CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean check) {
            List<Global.ClusterLayeredBean> clusterLayeredList = new ArrayList<>();
            setSharedPreference("cluster_mode", check);
            isClusterAvailable = check;
            Global.IS_CHANGED = true;
            if (check) {
                setSharedPreference("vehicle_label_mode", false);
                if(vehicleLabelMode != null)
                    vehicleLabelMode.setChecked(false);
                if(quickVehicleLabelMode != null)
                    quickVehicleLabelMode.setChecked(false);
                for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                    Global.ClusterLayeredBean clusterLayeredBean = new Global.ClusterLayeredBean();
                    clusterLayeredBean.setChecked(true);
                    clusterLayeredBean.setClusterName(Global.CLUSTER_FILTER_LIST.get(i).getClusterName());
                    clusterLayeredList.add(clusterLayeredBean);
                }
            } else {
                if (isVehicleLabel) {
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                            Global.CLUSTER_FILTER_LIST.get(i).setChecked(false);
                            break;
                        }
                    }
                    clusterLayeredList = Global.CLUSTER_FILTER_LIST;
                } else {
                    // The counts decide whether the list is uniform. With five available types,
                    // five checked entries give CHECK_COUNT 5, equal to the size, so every entry
                    // is rebuilt unchecked. Three checked and two unchecked match neither count,
                    // so the mixed list is kept. The counts are compared with the size of
                    // Global.avlCustomObjectList, so that list and the cluster list must have the
                    // same length for the test to hold.
                    int CHECK_COUNT = 0, UNCHECK_COUNT = 0;
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (!Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                            ++UNCHECK_COUNT;
                        } else {
                            ++CHECK_COUNT;
                        }
                    }
                    if (UNCHECK_COUNT == Global.avlCustomObjectList.size() || CHECK_COUNT == Global.avlCustomObjectList.size()) {
                        for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                            Global.ClusterLayeredBean clusterLayeredBean = new Global.ClusterLayeredBean();
                            clusterLayeredBean.setChecked(false);
                            clusterLayeredBean.setClusterName(Global.CLUSTER_FILTER_LIST.get(i).getClusterName());
                            clusterLayeredList.add(clusterLayeredBean);
                        }

                    } else {
                        clusterLayeredList = Global.CLUSTER_FILTER_LIST;
                    }
                }
            }
            // The new list replaces Global.CLUSTER_FILTER_LIST. Both adapters are rebuilt from it,
            // the side panel one only while that panel is on screen, and its JSON copy is saved
            // under FILTERED_CLUSTER_LAYER.
            Global.CLUSTER_FILTER_LIST = new ArrayList<>();
            Global.CLUSTER_FILTER_LIST = clusterLayeredList;
            if (clusterListView != null) {
                clusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, clusterLayeredList);
                clusterListView.setAdapter(clusterListViewAdapter);
            }
            if (linearLayoutSettingFragmentMap != null && linearLayoutSettingFragmentMap.isShown()) {
                settingClusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, clusterLayeredList);
                settingClusterListView.setAdapter(settingClusterListViewAdapter);
            }
            Gson gson = new Gson();
            String filteredCluster = gson.toJson(clusterLayeredList);
            Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", filteredCluster).apply();
        }
    };

    /**
     * Follow mode makes getSelectedClusterItem and setDefaultMapMarker zoom to the map's maximum
     * when an object is picked. The switch state is saved under "follow_selected" and reloaded in
     * onCreateView.
     */
    CompoundButton.OnCheckedChangeListener onFollowSelectedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean check) {
            setSharedPreference("follow_selected", check);
            isFollowSelected = check;
        }
    };

    // One listener for both providers, so repeated taps do not add listeners; removed with the view.
    private final ILocationListener locationListener = new ILocationListener();
    /**
     * streetViewQueue is a Volley queue created on the first street view metadata check.
     * onDestroyView stops and drops it, so the next view starts a new one.
     */
    private RequestQueue streetViewQueue;

    /**
     * Shows the device position. Without fine or coarse location permission it returns at once.
     * Otherwise it registers locationListener with both providers (at most every 1000 ms or 10 m)
     * and uses the last known network fix, falling back to the GPS fix with a toast. With a fix,
     * it adds a red "Current Location" marker whose snippet is the geocoded address and moves the
     * camera there at max zoom minus 5, for example 16 when the maximum is 21. Each tap adds
     * another such marker.
     */
    View.OnClickListener getCurrentLocationListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (globalVehSpinner != null && Global.customSpinnerOn)
                globalVehSpinner.hideEdit();
            LocationManager mLocationManager = (LocationManager) me.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Toast.makeText(me, "Trying to obtain GPS coordinates. Make sure you have location services on.", Toast.LENGTH_SHORT).show();
            }
            if (location != null) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, gMap.getMaxZoomLevel() - 5);
                // Showing Current Location Marker on Map
                String markerAddress = "";
                // A geocoding IOException only leaves the snippet empty; the marker is still
                // added.
                try {
                    markerAddress = Global.addGeocodeAddress(location.getLatitude(), location.getLongitude());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMarkerCollection.addMarker(new MarkerOptions().position(ll).title("Current Location").snippet(markerAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                gMap.moveCamera(update);
            }
        }
    };

    /**
     * Dispatches the side panel buttons. Feedback and help both open Feedback_Screen, with the
     * "FeedBack" extra true or false. The four preference buttons pass their popup code to
     * settingPressed. The filter buttons call callFilterActivity only while their count text is
     * not blank, and only the pulsed asset filter passes Global.GROUP_NO.
     */
    View.OnClickListener onSettingMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnFeedback:
                    Intent helpIntent = new Intent(me, Feedback_Screen.class);
                    helpIntent.putExtra("FeedBack", true);
                    helpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(helpIntent);
                    break;
                case R.id.btnHelp:
                    Intent feedBckIntent = new Intent(me, Feedback_Screen.class);
                    feedBckIntent.putExtra("FeedBack", false);
                    feedBckIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(feedBckIntent);
                    break;
                case R.id.btnMapType_map:
                    settingPressed(2, view);
                    break;
                case R.id.btnRefreshRate_map:
                    settingPressed(3, view);
                    break;
                case R.id.btnStartScreen_map:
                    settingPressed(1, view);
                    break;
                case R.id.btn_night_mode:
                    settingPressed(4, view);
                    break;
                case R.id.btnVehicleFilter:
                    if (!TextUtils.isEmpty(vehFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.VEHICLE, vehFilter.getText().toString().trim());
                    }
                    break;
                case R.id.btnScannedAssetFilter:
                    if (!TextUtils.isEmpty(scannedAssetFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.SCANNED_ASSET, scannedAssetFilter.getText().toString().trim());
                    }
                    break;
                case R.id.btnPulsedAssetFilter:
                    if (!TextUtils.isEmpty(pulsedAssetFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_NO, Global.PULSED_ASSET, pulsedAssetFilter.getText().toString().trim());
                    }
                    break;
                case R.id.btnWorkerFilter:
                    if (!TextUtils.isEmpty(workerFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.WORKER, workerFilter.getText().toString().trim());
                    }
                    break;
                case R.id.btnLocationFilter:
                    if (!TextUtils.isEmpty(locationFilter.getText().toString().trim())) {
                        callFilterActivity(Global.GROUP_YES, Global.LOCATION, locationFilter.getText().toString().trim());
                    }
                    break;
            }
        }
    };

    /**
     * Handles the map layer panel and the floating map buttons. Every branch needs gMap, so taps
     * before onMapReady are ignored.
     */
    View.OnClickListener onLayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (gMap != null) {
                switch (v.getId()) {
                    case R.id.imgDefaultMapType:
                        setTypeMap(false);
                        break;
                    case R.id.imgSatelliteMapType:
                        setTypeMap(true);
                        break;
                    // Traffic is toggled on the map first, and the stored flag and the checkbox
                    // icon are then read back from the map, so all three agree.
                    case R.id.chk_taffic_layer_map:
                        gMap.setTrafficEnabled(!gMap.isTrafficEnabled());
                        Global.mApplication.myPrefs().edit().putBoolean("TRAFIC_ON_OFF", gMap.isTrafficEnabled()).apply();
                        setTraficOnOff();
                        break;
                    // Keeps the target and zoom and sets tilt and bearing to 0, turning the map
                    // back to north up.
                    case R.id.direction_compass:
                        if (globalVehSpinner != null && Global.customSpinnerOn)
                            globalVehSpinner.hideEdit();
                        CameraPosition cameraPosition = new CameraPosition(gMap.getCameraPosition().target,
                                gMap.getCameraPosition().zoom, 0, 0);
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        gMap.animateCamera(update, null);
                        break;
                    // Recentres on the last tapped or focused marker at max zoom minus 5, keeping
                    // the current tilt and bearing.
                    case R.id.target_operation:
                        if (globalVehSpinner != null && Global.customSpinnerOn)
                            globalVehSpinner.hideEdit();
                        if (markerLatLong != null) {
                            CameraPosition camera = new CameraPosition(markerLatLong,
                                    gMap.getMaxZoomLevel() - 5, gMap.getCameraPosition().tilt, gMap.getCameraPosition().bearing);
                            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), null);
                        }
                        break;
                    // Opens the full-screen place search; the chosen place comes back in
                    // onActivityResult. If Play services is missing or needs repair, the exception
                    // is caught and nothing happens.
                    case R.id.search_operation:
                        if (globalVehSpinner != null && Global.customSpinnerOn)
                            globalVehSpinner.hideEdit();
                        try {
                            Intent intent =
                                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                            .build(me);
                            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                        } catch (GooglePlayServicesRepairableException |
                                GooglePlayServicesNotAvailableException e) {
                        }
                        break;
                    // Opens StreetViewPanoramaActivity at the last marker position, passed as the
                    // "lat" and "long" extras.
                    case R.id.streetViewEnable:
                        if (globalVehSpinner != null && Global.customSpinnerOn)
                            globalVehSpinner.hideEdit();
                        if (markerLatLong != null) {
                            Intent intent = new Intent(me, StreetViewPanoramaActivity.class);
                            intent.putExtra("lat", markerLatLong.latitude);
                            intent.putExtra("long", markerLatLong.longitude);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Closes the spinner's search box if it is open, then frames every marker.
     */
    View.OnClickListener onShowAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (globalVehSpinner != null && Global.customSpinnerOn)
                globalVehSpinner.hideEdit();
            showAll();
        }
    };

    /**
     * Called by ClusterLayeredListViewAdapter. Setting the two label switches runs
     * onVehicleLabelModeListener whenever a switch really changes state, and the
     * "vehicle_label_mode" preference is also written directly here.
     */
    @Override
    public void unSelectVehicleMode(boolean check) {
        if (vehicleLabelMode != null) {
            vehicleLabelMode.setChecked(check);
        }
        if (quickVehicleLabelMode != null) {
            quickVehicleLabelMode.setChecked(check);
        }
        setSharedPreference("vehicle_label_mode", check);
    }

    /**
     * Counterpart for the "cluster all" checkboxes: a real state change runs
     * onCheckChangeListener, and the flag and the "cluster_mode" preference are set here either
     * way.
     */
    @Override
    public void unSelectAllCluster(boolean check) {
        if (showAllSettingCluster != null)
            showAllSettingCluster.setChecked(check);
        if (showAllCluster != null)
            showAllCluster.setChecked(check);
        isClusterAvailable = check;
        setSharedPreference("cluster_mode", check);
    }

    /**
     * Opens the side settings panel and hides the layer panel and the search button; on tablets
     * the count buttons are refreshed first. The switches already have their listeners from
     * settingFragLaytViewIdOnMap, so a stored value that differs from the current state runs the
     * matching listener and its side effects. Follow mode is taken from the field rather than from
     * preferences.
     */
    public void showSettingMenuOnMap() {
        if (Global.isTAB) {
            setVehicleCounts();
        }
        linearLayoutSettingFragmentMap.setVisibility(View.VISIBLE);
        List<Global.ClusterLayeredBean> clusterSelectedList = Global.getClusterSelected(Global.avlCustomObjectList);
        settingClusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, clusterSelectedList);
        settingClusterListView.setAdapter(settingClusterListViewAdapter);
        linearLayoutLayerMap.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        isClusterAvailable = Global.mApplication.myPrefs().getBoolean("cluster_mode", false);
        isVehicleLabel = Global.mApplication.myPrefs().getBoolean("vehicle_label_mode", true);
        nightModeSetting = Global.mApplication.myPrefs().getString("night_mode", "AUTO");
        quickNightMode.setText(nightModeSetting);
        vehicleLabelMode.setChecked(isVehicleLabel);
        showAllSettingCluster.setChecked(isClusterAvailable);
        followSelectedMode.setChecked(isFollowSelected);
    }

    /**
     * Runs once the map is ready and builds all map state. It clears old plain markers; applies
     * map type, traffic and style; creates the marker manager with one cluster manager and
     * renderer per type; and installs the info window, marker and map click handlers. It then
     * recentres on any selected object, restores the saved filter state from preferences and calls
     * setMapData. The cluster managers must exist before setMapData, because plotting ends by
     * clustering through them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMarkerCollection != null)
            mMarkerCollection.clear();
        satMap = Global.mApplication.myPrefs().getBoolean("mapType", false);
        gMap = googleMap;
        // A fixed starting view at zoom level 3, kept until centerAndZoom or a later plot moves
        // the camera.
        LatLng ll = new LatLng(37.0902, -95.7129);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 3);
        gMap.moveCamera(update);
        final UiSettings uiSettings = gMap.getUiSettings();
        gMap.getUiSettings().setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        if (satMap) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        gMap.setTrafficEnabled(isTraficOn);
        setTraficOnOff();
        isClusterAvailable = Global.mApplication.myPrefs().getBoolean("cluster_mode", false);
        // Every cluster manager below is built on this same MarkerManager, so it has to be created
        // first; mMarkerCollection is its collection for plain markers.
        markerManager = new MarkerManager(gMap);
        mMarkerCollection = markerManager.newCollection();

        // Info window contents for plain markers. Titles containing "!S!" show only the name part
        // before the first separator, and titles containing "Current" show in full. Anything else
        // returns null so the map draws its default window, which is what the "Searched Location"
        // marker gets. getInfoWindow returns null, so these contents sit inside the default frame.
        mMarkerCollection.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = me.getLayoutInflater().inflate(R.layout.info_window, null);
                TextView markerTitle = view.findViewById(R.id.infoTitle);
                TextView markerSnippet = view.findViewById(R.id.infoSnippet);
                if (marker.getTitle() != null && marker.getTitle().contains("!S!")) {
                    markerTitle.setText(marker.getTitle().split("!S!")[0]);
                    markerSnippet.setText(marker.getSnippet());
                    return view;
                } else if (marker.getTitle() != null && marker.getTitle().contains("Current")) {
                    markerTitle.setText(marker.getTitle());
                    markerSnippet.setText(marker.getSnippet());
                    return view;
                }
                return null;
            }
        });

        // One cluster manager per object type. Sharing markerManager puts their marker collections
        // and click dispatch beside mMarkerCollection.
        mVehicleClusterManager = new ClusterManager<CustomClusterItem>(me, gMap, markerManager);
        mLocationClusterManager = new ClusterManager<CustomClusterItem>(me, gMap, markerManager);
        mWorkerClusterManager = new ClusterManager<CustomClusterItem>(me, gMap, markerManager);
        mPulsedAssetClusterManager = new ClusterManager<CustomClusterItem>(me, gMap, markerManager);
        mScannedAssetClusterManager = new ClusterManager<CustomClusterItem>(me, gMap, markerManager);
        vehicleClusterRenderer = new CustomClusterRenderer(me, gMap, mVehicleClusterManager);
        locationClusterRenderer = new LocationClusterRenderer(me, gMap, mLocationClusterManager);
        workerClusterRenderer = new WorkerClusterRenderer(me, gMap, mWorkerClusterManager);
        pulsedAssetClusterRenderer = new PulsedAssetClusterRenderer(me, gMap, mPulsedAssetClusterManager);
        scannedAssetClusterRenderer = new ScannedAssetClusterRenderer(me, gMap, mScannedAssetClusterManager);
        mVehicleClusterManager.setRenderer(vehicleClusterRenderer);
        mLocationClusterManager.setRenderer(locationClusterRenderer);
        mWorkerClusterManager.setRenderer(workerClusterRenderer);
        mPulsedAssetClusterManager.setRenderer(pulsedAssetClusterRenderer);
        mScannedAssetClusterManager.setRenderer(scannedAssetClusterRenderer);
        isVehicleLabel = Global.mApplication.myPrefs().getBoolean("vehicle_label_mode", true);
        showNightModeMap();
        // The same InfoAdapter is set on each cluster marker collection and on the map, so
        // clustered and plain markers show one window layout.
        mVehicleClusterManager.getMarkerCollection().setInfoWindowAdapter(myAdapter);
        mLocationClusterManager.getMarkerCollection().setInfoWindowAdapter(myAdapter);
        mWorkerClusterManager.getMarkerCollection().setInfoWindowAdapter(myAdapter);
        mPulsedAssetClusterManager.getMarkerCollection().setInfoWindowAdapter(myAdapter);
        mScannedAssetClusterManager.getMarkerCollection().setInfoWindowAdapter(myAdapter);
        gMap.setInfoWindowAdapter(myAdapter);
        gMap.setOnMarkerClickListener(markerClickListener);
        // A tap on empty map hides the keyboard. When the layer panel or spinner search is open,
        // it closes them and brings back the floating buttons; the side settings panel is also
        // hidden and the search button shown. Any exception is printed and ignored.
        gMap.setOnMapClickListener(latLng -> {
            try {
                Global.hideSoftKeyboard(me);
                if (isLayerLayoutShowing || Global.customSpinnerOn) {
                    globalVehSpinner.hideEdit();
                    linearLayoutLayerMap.setVisibility(View.GONE);
                    currentLocationAction.setVisibility(View.VISIBLE);
                    layerMap.setVisibility(View.VISIBLE);
                    settingLayerMap.setVisibility(View.VISIBLE);
                    directionCompass.setVisibility(View.VISIBLE);
                    directionLocationAction.setVisibility(View.VISIBLE);
                    isLayerLayoutShowing = false;
                }
                if (linearLayoutSettingFragmentMap != null) {
                    linearLayoutSettingFragmentMap.setVisibility(View.GONE);
                    currentLocationAction.setVisibility(View.VISIBLE);
                    directionLocationAction.setVisibility(View.VISIBLE);
                }
                searchButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Recentres on the previously selected object using the static per-type marker lists.
        centerAndZoom();
        if (gMap != null) {
            // Without location permission, locOn is forced off; onPause reads it.
            if (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locOn = false;
            }
            // The saved filter map and the saved list of available objects are reloaded here. The
            // available list replaces Global.avlCustomObjectList only when the saved JSON is
            // non-empty and decodes to at least one entry. The filter map stays empty when nothing
            // was saved, which callWebServiceForSEObject treats as having no saved filter.
            Global.FILTERED_HASH_MAP = new HashMap<>();
            if (Global.FILTERED_HASH_MAP != null) {
                Gson gson = new Gson();
                String hashMapString = Global.mApplication.myPrefs().getString("FILTERED_MAP", "");
                String avlMapObjectString = Global.mApplication.myPrefs().getString("FILTERED_AVL_LIST", "");
                Type hashMapType = new TypeToken<HashMap<String, ArrayList<MapObjectVehicle>>>() {
                }.getType();
                if (!TextUtils.isEmpty(avlMapObjectString)) {
                    Type typeAvl = new TypeToken<ArrayList<AvailableObjectDTO>>() {
                    }.getType();
                    ArrayList<AvailableObjectDTO> avlList = gson.fromJson(avlMapObjectString, typeAvl);
                    if (avlList.size() > 0) {
                        Global.avlCustomObjectList = new ArrayList<>();
                        Global.avlCustomObjectList.addAll(avlList);
                    }
                }
                if (!TextUtils.isEmpty(hashMapString))
                    Global.FILTERED_HASH_MAP = gson.fromJson(hashMapString, hashMapType);
            }
            setMapData();
        }
    }

    /**
     * Applies the map style. In auto mode, Global.isAutoNightModeRange picks between the raw
     * resource style and the string resource style; otherwise Global.isNightMode picks. A style
     * that fails to parse, or a missing resource, is only logged.
     */
    private void showNightModeMap() {
        try {
            boolean success = true;
            if (Global.isAutoNightMode) {
                if (Global.isAutoNightModeRange()) {
                    success = gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(me, R.raw.style_json));
                } else {
                    success = gMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
                }
            } else {
                if (Global.isNightMode) {
                    success = gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(me, R.raw.style_json));
                } else {
                    success = gMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
                }
            }


            if (!success) {
                Log.e("Map", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("Map", "Can't find style. Error: ", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the view and wires it to the host. The host must be a DrawerActivity, because the
     * spinners, progress bar and floating buttons are its fields. The map is requested
     * asynchronously, so onMapReady runs later, after the layer and settings views below are
     * bound. An exception after inflation is printed and the rest of the setup inside the try is
     * skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.map_frag_slide_layout, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setHasOptionsMenu(true);
        try {
            myAdapter = new InfoAdapter();
            // A fresh view starts unpaused, so the first plot may start the refresh timer.
            wasPaused = false;
            me = (AppCompatActivity) getActivity();
            globalVehSpinner = ((DrawerActivity) me).navSpinner;
            globalProgress = ((DrawerActivity) me).navProgress;
            ImageView imgShowAllMap = ((DrawerActivity) me).showAllMap;
            imgShowAllMap.setVisibility(View.VISIBLE);
            ((DrawerActivity) me).history_title.setVisibility(View.GONE);
            imgShowAllMap.setOnClickListener(onShowAllClickListener);
            globalAvailableObjSpinner = ((DrawerActivity) me).navAvailableObjSpinner;
            currentLocationAction = ((DrawerActivity) me).currentLocationAction;
            directionLocationAction = ((DrawerActivity) me).directionLocationAction;
            currentLocationAction.setVisibility(View.VISIBLE);
            directionLocationAction.setVisibility(View.VISIBLE);
            imgStreetView = ((DrawerActivity) me).imgStreetView;
            imgStreetView.setOnClickListener(onLayerClickListener);
            currentLocationAction.setOnClickListener(getCurrentLocationListenr);
            globalVehSpinner.setVisibility(View.VISIBLE);
            globalAvailableObjSpinner.setVisibility(View.VISIBLE);
            if (me.getSupportActionBar() != null) {
                me.getSupportActionBar().setTitle("");
            }

            loadingDialog = new ProgressDialog(me);
            loadingDialog.setMessage(getString(R.string.please_wait_loading));
            loadingDialog.setCancelable(false);

            layerMap = view.findViewById(R.id.layerMap);
            settingLayerMap = view.findViewById(R.id.setting_map);
            linearLayoutLayerMap = view.findViewById(R.id.linearLayoutLayerMap);
            directionCompass = view.findViewById(R.id.direction_compass);
            targetButton = view.findViewById(R.id.target_operation);
            searchButton = view.findViewById(R.id.search_operation);
            isFollowSelected = Global.mApplication.myPrefs().getBoolean("follow_selected", false);
            linearLayoutSettingFragmentMap = view.findViewById(R.id.layout_setting_fragment_map);
            // Opens the position in an external maps app. It uses the camera centre when "all" is
            // selected, otherwise the selected object's coordinates. The intent is limited to one
            // package and is started only when something resolves it.
            directionLocationAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (gMap != null) {
                        Uri gmmIntentUri = null;
                        if (Global.IsAllSelected) {
                            double latitude = gMap.getCameraPosition().target.latitude;
                            double longitude = gMap.getCameraPosition().target.longitude;
                            gmmIntentUri = callCenterCameraPosition(latitude, longitude);
                        } else {
                            if (Global.GLOBAL_SELECTED_ITEM != null) {
                                double finalLat = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLatitude());
                                double finalLon = Double.parseDouble(Global.GLOBAL_SELECTED_ITEM.getLongitude());
                                gmmIntentUri = callCenterCameraPosition(finalLat, finalLon);
                            }
                        }
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(me.getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    }
                }
            });


            // On tablets with the side settings fragment enabled, the panel opens immediately with
            // fresh counts.
            if (Global.isTAB && Global.settingMapFragment) {
                if (Global.isTAB) {
                    setVehicleCounts();
                }
                linearLayoutSettingFragmentMap.setVisibility(View.VISIBLE);
            } else {
                linearLayoutSettingFragmentMap.setVisibility(View.GONE);
            }

            // Opens the layer panel once. While it is open, isLayerLayoutShowing blocks repeat
            // opens, and the other floating buttons stay hidden until a map tap, a marker tap or a
            // child spinner pick closes it.
            layerMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (globalVehSpinner != null && Global.customSpinnerOn)
                        globalVehSpinner.hideEdit();
                    if (!isLayerLayoutShowing) {
                        if (linearLayoutSettingFragmentMap != null && linearLayoutLayerMap != null) {
                            linearLayoutLayerMap.setVisibility(View.VISIBLE);
                            linearLayoutSettingFragmentMap.setVisibility(View.GONE);
                            currentLocationAction.setVisibility(View.GONE);
                            directionLocationAction.setVisibility(View.GONE);
                        }
                        directionCompass.setVisibility(View.GONE);
                        mListener.onHideShowInteraction("ALL");
                        layerMap.setVisibility(View.GONE);
                        settingLayerMap.setVisibility(View.GONE);
                        targetButton.setVisibility(View.GONE);
                        isLayerLayoutShowing = true;
                    }
                }
            });

            settingLayerMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (globalVehSpinner != null && Global.customSpinnerOn)
                        globalVehSpinner.hideEdit();
                    showLayeredSettingMapDialog();

                }
            });

            // If the menu already exists, the refresh icon is swapped for the progress bar until
            // plotting finishes.
            if (refreshItem != null && globalProgress != null) {
                refreshItem.setVisible(false);
                globalProgress.setVisibility(View.VISIBLE);
            }
            // The last login time is shown once and then cleared, so later views do not show it
            // again.
            if (Global.userInfo.getLastLogin() != null) {
                Toast.makeText(me, "Last Login: " + Global.userInfo.getLastLogin(), Toast.LENGTH_LONG).show();
                Global.userInfo.setLastLogin(null);
            }

            FragmentManager fm = getChildFragmentManager();
            SupportMapFragment frag = (SupportMapFragment) fm.findFragmentById(R.id.frag_container);

            // Because the instance is retained, the child map fragment can already exist; it is
            // reused, and otherwise a new one is added.
            if (frag == null || !frag.isAdded()) {
                frag = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.frag_container, frag).commit();
            }
            frag.getMapAsync(this);
            setUpLayerViewId(view);
            settingFragLaytViewIdOnMap(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tracks whether the child spinner's search box is open. Many handlers check
        // Global.customSpinnerOn and call hideEdit before acting.
        globalVehSpinner.setStatusListener(new IStatusListener() {
            @Override
            public void spinnerIsOpening() {
                Global.customSpinnerOn = true;
            }

            @Override
            public void spinnerIsClosing() {
                Global.customSpinnerOn = false;
            }
        });
        return view;
    }

    /**
     * Builds the quick settings dialog. Its widgets replace the quickNightMode,
     * quickVehicleLabelMode, showAllCluster and clusterListView fields each time it opens, so the
     * shared listeners act on the latest dialog. The label and cluster values are set before their
     * listeners are attached, so opening the dialog does not run them. Closing it fetches data
     * again only when a listener set Global.IS_CHANGED.
     */
    private void showLayeredSettingMapDialog() {
        final Dialog dialog = new Dialog(me, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_layer_map);
        dialog.setCancelable(false);
        quickNightMode = dialog.findViewById(R.id.btn_night_mode);
        quickVehicleLabelMode = dialog.findViewById(R.id.vehicle_label_mode_switch);
        clusterListView = dialog.findViewById(R.id.clusterMapListView);
        showAllCluster = dialog.findViewById(R.id.chk_all_cluster_map);
        quickFollowSelectedMode = dialog.findViewById(R.id.quick_follow_selected_switch);
        quickFollowSelectedMode.setOnCheckedChangeListener(onFollowSelectedListener);
        quickFollowSelectedMode.setChecked(isFollowSelected);
        TextView closeSettingMap = dialog.findViewById(R.id.setting_map_close);
        closeSettingMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is reset after the fetch is queued, so closing again without changes
                // only dismisses the dialog.
                if (Global.IS_CHANGED) {
                    globalProgress.setVisibility(View.VISIBLE);
                    refreshItem.setVisible(false);
                    getAVLdata(false);
                    Global.IS_CHANGED = false;
                }
                dialog.dismiss();
            }
        });
        linearLayoutManager = new LinearLayoutManager(me);
        clusterListView.setLayoutManager(linearLayoutManager);
        clusterListViewAdapter = new ClusterLayeredListViewAdapter(Map_Fragment.this, me, Global.getClusterSelected(Global.avlCustomObjectList));
        clusterListView.setAdapter(clusterListViewAdapter);
        isClusterAvailable = Global.mApplication.myPrefs().getBoolean("cluster_mode", false);
        isVehicleLabel = Global.mApplication.myPrefs().getBoolean("vehicle_label_mode", true);
        nightModeSetting = Global.mApplication.myPrefs().getString("night_mode", "AUTO");
        quickNightMode.setText(nightModeSetting);
        quickVehicleLabelMode.setChecked(isVehicleLabel);
        showAllCluster.setChecked(isClusterAvailable);
        quickNightMode.setOnClickListener(onSettingMapClickListener);
        showAllCluster.setOnCheckedChangeListener(onCheckChangeListener);
        quickVehicleLabelMode.setOnCheckedChangeListener(onVehicleLabelModeListener);
        dialog.show();
    }

    /**
     * Builds a geo uri for the given position, used to open it in Google Maps
     *
     * @param markerLat
     * @param markerLong
     * @return
     */
    private Uri callCenterCameraPosition(double markerLat, double markerLong) {
        // Builds a geo URI that centres on the point at the current zoom and drops a pin labelled
        // "Selected Location". For 40.5, -74.0 at zoom 12.0 the result is
        // geo:40.5,-74.0?z=12.0&q=40.5,-74.0(Selected Location).
        Uri uri = Uri.parse("geo:" + markerLat + "," + markerLong + "?z=" + gMap.getCameraPosition().zoom + "&q=" + markerLat + "," + markerLong + "(" + "Selected Location" + ")");
        return uri;
    }

    /**
     * Binds the side settings panel's buttons and switches to the shared listeners, then shows the
     * stored start page, map type and refresh rate.
     */
    private void settingFragLaytViewIdOnMap(View view) {

        startScreen = view.findViewById(R.id.btnStartScreen_map);
        Button help = view.findViewById(R.id.btnHelp);
        mapType = view.findViewById(R.id.btnMapType_map);

        refreshRateSetting = view.findViewById(R.id.btnRefreshRate_map);
        vehFilter = view.findViewById(R.id.btnVehicleFilter);
        scannedAssetFilter = view.findViewById(R.id.btnScannedAssetFilter);
        pulsedAssetFilter = view.findViewById(R.id.btnPulsedAssetFilter);
        workerFilter = view.findViewById(R.id.btnWorkerFilter);
        locationFilter = view.findViewById(R.id.btnLocationFilter);
        Button feedback = view.findViewById(R.id.btnFeedback);
        Button nightMode = view.findViewById(R.id.btn_night_mode);
        vehicleLabelMode = view.findViewById(R.id.vehicle_label_mode_switch);
        followSelectedMode = view.findViewById(R.id.follow_selected_switch);
        showAllSettingCluster = view.findViewById(R.id.chk_all_cluster_setting_map);
        settingClusterListView = view.findViewById(R.id.clusterMapSettingListView);
        settingLinearLayoutManager = new LinearLayoutManager(me);
        settingClusterListView.setLayoutManager(settingLinearLayoutManager);
        vehFilter.setOnClickListener(onSettingMapClickListener);
        help.setOnClickListener(onSettingMapClickListener);
        feedback.setOnClickListener(onSettingMapClickListener);
        scannedAssetFilter.setOnClickListener(onSettingMapClickListener);
        pulsedAssetFilter.setOnClickListener(onSettingMapClickListener);
        workerFilter.setOnClickListener(onSettingMapClickListener);
        locationFilter.setOnClickListener(onSettingMapClickListener);
        startScreen.setOnClickListener(onSettingMapClickListener);
        mapType.setOnClickListener(onSettingMapClickListener);
        nightMode.setOnClickListener(onSettingMapClickListener);
        refreshRateSetting.setOnClickListener(onSettingMapClickListener);
        showAllSettingCluster.setOnCheckedChangeListener(onCheckChangeListener);
        vehicleLabelMode.setOnCheckedChangeListener(onVehicleLabelModeListener);
        followSelectedMode.setOnCheckedChangeListener(onFollowSelectedListener);

        // The stored refresh rate maps to a label: 30 is "Fast", 60 is "Normal", 0 is "No
        // Refresh", and every other value, for example 90, is "Slow". A missing key counts as 60.
        try {
            int refreshRateTime = 60;
            refreshRateTime = Global.mApplication.myPrefs().getInt("refereshRateTimer", refreshRateTime);
            startScreen.setText(Global.mApplication.myPrefs().getString("START_PAGE", "HOME_PAGE"));
            satMap = Global.mApplication.myPrefs().getBoolean("mapType", false);
            if (satMap) {
                mapType.setText("Satellite");
            } else {
                mapType.setText("Standard");
            }

            if (refreshRateTime == 30) {
                refreshRateSetting.setText("Fast");
            } else if (refreshRateTime == 60) {
                refreshRateSetting.setText("Normal");
            } else if (refreshRateTime == 0) {
                refreshRateSetting.setText("No Refresh");
            } else {
                refreshRateSetting.setText("Slow");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a flag to "UserPreferences" with commit, so it is stored before the method returns.
     */
    private void setSharedPreference(String key, boolean check) {
        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean(key, check).commit();
    }

    /**
     * Opens the filter screen for a type only when that type is in the available list or its count
     * text is "0"; otherwise the count is not used.
     */
    private void callFilterActivity(String groupWise, String listName, String listCount) {
        if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).contains(listName) || listCount.equalsIgnoreCase("0")) {
            Intent filterActivityIntent = new Intent(me, FilterAllVehiclesActivity.class);
            filterActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            filterActivityIntent.putExtra("GroupYes", groupWise);
            filterActivityIntent.putExtra("VehListName", listName);
            startActivity(filterActivityIntent);
        }
    }

    /**
     * Called when a setting button entered
     *
     * @param menu
     */
    private void settingPressed(int menu, View v) {
        PopupMenu popup = new PopupMenu(me, v);
        switch (menu) {
            case 1:
                me.getMenuInflater().inflate(R.menu.pref_start, popup.getMenu());
                break;
            case 2:
                me.getMenuInflater().inflate(R.menu.pref_maps, popup.getMenu());
                break;
            case 3:
                me.getMenuInflater().inflate(R.menu.pref_refresh, popup.getMenu());
                break;
            case 4:
                me.getMenuInflater().inflate(R.menu.pref_day_night_mode, popup.getMenu());
                break;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                switch (item.getGroupId()) {
                    case R.id.popup1:
                        if (title.equals("Satellite")) {
                            setTypeMap(true);
                        } else {
                            setTypeMap(false);
                        }
                        mapType.setText(title);
                        break;
                    // A refresh choice saves a rate; any title other than the three named ones
                    // warns about data use and saves Global.RATE_30. Neither refreshRate nor the
                    // running timer changes here. refreshRate is read only in onActivityCreated,
                    // so a new rate applies only after that runs again.
                    case R.id.popup2:
                        switch (title) {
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
                                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                builder.setTitle("Warning");
                                builder.setMessage("Increasing the refresh rate causes higher data usage from your device");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                                me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putInt("refereshRateTimer", Global.RATE_30).commit();
                                break;
                        }
                        refreshRateSetting.setText(title);
                        break;
                    case R.id.popup3:
                        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("START_PAGE", title).commit();
                        startScreen.setText(title);
                        break;
                    // Night mode saves the title, lets Global.checkDayNightMode recompute its
                    // flags, and restyles the map at once.
                    case R.id.popup_mode:
                        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("night_mode", title).commit();
                        quickNightMode.setText(title);
                        Global.checkDayNightMode();
                        showNightModeMap();
                        break;
                }
                // Returning false leaves the click to the popup's default handling as well.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Set views with layout Views
     *
     * @param view
     */
    private void setUpLayerViewId(View view) {
        try {
            layeredListView = view.findViewById(R.id.layeredMapListView);
            chkMapTrafficOnOff = view.findViewById(R.id.chk_taffic_layer_map);
            isTraficOn = Global.mApplication.myPrefs().getBoolean("TRAFIC_ON_OFF", false);
            ImageView imgDefaultMapType = view.findViewById(R.id.imgDefaultMapType);
            ImageView imgSatelliteMapType = view.findViewById(R.id.imgSatelliteMapType);
            imgDefaultMapType.setOnClickListener(onLayerClickListener);
            imgSatelliteMapType.setOnClickListener(onLayerClickListener);
            chkMapTrafficOnOff.setOnClickListener(onLayerClickListener);
            directionCompass.setOnClickListener(onLayerClickListener);
            targetButton.setOnClickListener(onLayerClickListener);
            searchButton.setOnClickListener(onLayerClickListener);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Set map type
     *
     * @param typeMap
     */
    private void setTypeMap(boolean typeMap) {
        // The choice is committed and then read back through Global.mApplication.myPrefs(), and
        // the map type and the side panel label follow that value.
        me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean("mapType", typeMap).commit();
        satMap = Global.mApplication.myPrefs().getBoolean("mapType", false);
        if (satMap) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            mapType.setText("Satellite");
        } else {
            mapType.setText("Standard");
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Handles the place search. On success the camera moves to the place at max zoom minus 5, and
     * a single "Searched Location" marker, replacing any earlier one, shows the place address. A
     * search error is only logged, and a cancel does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(me, data);
                Log.i(getClass().getName(), "Place:" + place.toString());
                String markerAddress = "";

                markerAddress = place.getAddress().toString();
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), gMap.getMaxZoomLevel() - 5);
                gMap.moveCamera(update);
                if (findLocationMarker != null)
                    findLocationMarker.remove();
                // Showing searched location marker on Map
                findLocationMarker = mMarkerCollection.addMarker(new MarkerOptions().position(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude)).title("Searched Location").icon(BitmapDescriptorFactory.defaultMarker()));

                findLocationMarker.setSnippet(markerAddress);
                findLocationMarker.showInfoWindow();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                com.google.android.gms.common.api.Status status = PlaceAutocomplete.getStatus(me, data);
                Log.i(getClass().getName(), status.getStatusMessage());
            }
        }
    }

    /**
     * Set traffic icon on Layer
     */
    private void setTraficOnOff() {
        // The checkbox icon follows the map's actual traffic state; both gMap and
        // chkMapTrafficOnOff must already be set.
        if (gMap.isTrafficEnabled()) {
            chkMapTrafficOnOff.setImageResource(R.drawable.icon_checkbox_marked);
        } else {
            chkMapTrafficOnOff.setImageResource(R.drawable.icon_checkbox_blank);
        }
    }


    /**
     * Lists one row per object type, with a checkbox that shows or hides that type's markers. The
     * constructor prefers the saved "FILTERED_LAYERD" JSON, which also replaces Global.layerdList;
     * with nothing saved, or "[]" saved, only the vehicle layer starts checked. Row icons come
     * from Global.getAvlNameIcon by position, so that list must be at least as long as the rows
     * and in the same order.
     */
    public class LayeredListViewAdapter extends BaseAdapter {

        Context context;
        List<Global.LayerdBean> mTitle = new ArrayList<>();
        ArrayList<Integer> imageIcon = new ArrayList<>();

        public LayeredListViewAdapter(Context context, List<Global.LayerdBean> mTitle) {
            this.context = context;
            String layeredString = Global.mApplication.myPrefs().getString("FILTERED_LAYERD", "");
            if (!TextUtils.isEmpty(layeredString) && !layeredString.equalsIgnoreCase("[]")) {
                Type listType = new TypeToken<ArrayList<Global.LayerdBean>>() {
                }.getType();
                Gson gson = new Gson();
                Global.layerdList = gson.fromJson(layeredString, listType);
                this.mTitle = Global.layerdList;
            } else {
                for (int i = 0; i < mTitle.size(); i++) {
                    if (mTitle.get(i).getLayerName().equalsIgnoreCase(Global.VEHICLE.toLowerCase())) {
                        mTitle.get(i).setChecked(true);
                    } else {
                        mTitle.get(i).setChecked(false);
                    }
                }
                this.mTitle = mTitle;
            }
            imageIcon = Global.getAvlNameIcon(Global.availableObjectList);
        }


        @Override
        public int getCount() {
            return mTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row view is inflated on every call; convertView is not reused.
            convertView = inflater.inflate(R.layout.layered_list_layout, parent, false);
            TextView availableListTitle = convertView.findViewById(R.id.txt_available_List);
            ImageView chkAvailableList = convertView.findViewById(R.id.chk_available_List);
            ImageView imgAvailableListIcon = convertView.findViewById(R.id.icon_available_list);
            availableListTitle.setText(mTitle.get(position).getLayerName());
            imgAvailableListIcon.setImageResource(imageIcon.get(position));

            if (mTitle.get(position).isChecked()) {
                chkAvailableList.setImageResource(R.drawable.icon_checkbox_marked);
            } else {
                chkAvailableList.setImageResource(R.drawable.icon_checkbox_blank);
            }

            // Toggles the layer and, once data is loaded, updates its markers. If any type is
            // clustered, the clusters are rebuilt so clustered items follow the layer too. The
            // edited list becomes Global.layerdList and is saved, and then listViewAdapter, the
            // adapter bound to layeredListView, redraws the checkboxes.
            chkAvailableList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Global.IsLayeredViewChanged = true;
                    if (mTitle.get(position).isChecked()) {
                        mTitle.get(position).setChecked(false);
                    } else {
                        mTitle.get(position).setChecked(true);
                    }
                    boolean isLayerChecked = mTitle.get(position).isChecked();
                    String layerName = mTitle.get(position).getLayerName();
                    if (Global.mapObjVehicleHashMap != null && Global.mapObjVehicleHashMap.size() > 0) {
                        handleLayerMapData(layerName, isLayerChecked);
                    }
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                            removePreviousCluster();
                            setUpClusterer();
                            break;
                        }
                    }
                    Global.layerdList = new ArrayList<>();
                    Global.layerdList = mTitle;
                    Gson gson = new Gson();
                    String layerJson = gson.toJson(Global.layerdList);
                    Global.mApplication.myPrefs().edit().putString("FILTERED_LAYERD", layerJson).apply();
                    listViewAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Shows or hides one type's markers. A marker whose type is checked in the cluster filter
     * stays hidden, because its cluster manager draws it; every other marker follows the layer
     * checkbox. With labels on, vehicle labels follow it too. The stored object list is then
     * rewritten on the UI thread with the new showing state, and the saved filter map is written
     * back.
     */
    private synchronized void handleLayerMapData(String layerType, Boolean isCheckedLayered) {
        try {
            List<Marker> markerList = new ArrayList<>(), labelMarkerList = new ArrayList<>();

            labelMarkerList = labelMarkerVehicleList;
            markerList.addAll(getRelatedMarkerList(layerType));
            for (int i = 0; i < markerList.size(); i++) {
                boolean isMarkerExist = false;
                for (int j = 0; j < Global.CLUSTER_FILTER_LIST.size(); j++) {
                    // The title's second part is the object type, compared with each cluster
                    // filter entry.
                    if (Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(markerList.get(i).getTitle().split("!S!")[1])) {
                        if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                            markerList.get(i).setVisible(false);
                            isMarkerExist = true;
                            break;
                        }
                    }
                }
                if (!isMarkerExist) {
                    markerList.get(i).setVisible(isCheckedLayered);
                }
            }
            if (isVehicleLabel) {
                if (layerType.equalsIgnoreCase(Global.VEHICLE)) {
                    for (int i = 0; i < markerList.size(); i++) {
                        labelMarkerList.get(i).setVisible(isCheckedLayered);
                    }
                }
            }
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MapObjectVehicle> reArrangeList = new ArrayList<>();
                    try {
                        reArrangeList.addAll(Global.setFilteredLayerCheckboxTrueFalse(Global.mapObjVehicleHashMap.get(layerType.toLowerCase()), isCheckedLayered));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!reArrangeList.isEmpty() || reArrangeList.size() > 0) {
                        Global.mapObjVehicleHashMap.remove(layerType.toLowerCase());
                        Global.mapObjVehicleHashMap.put(layerType.toLowerCase(), reArrangeList);
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Gson gson = new Gson();
        String newHashMap = gson.toJson(Global.FILTERED_HASH_MAP);
        Global.mApplication.myPrefs().edit().putString("FILTERED_MAP", newHashMap).apply();
    }

    /**
     * Starts loading. With data already in Global.mapObjVehicleHashMap it plots at once. Otherwise
     * a single background thread fetches each available type in order and stops at the first
     * failure. The failure shows an error dialog whose OK turns off auto login, clears the stored
     * password and opens LoginScreen. The spinner and layer adapters below are bound right away,
     * before any fetch finishes.
     */
    private void setMapData() {
        loadingDialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        if (Global.mapObjVehicleHashMap.size() > 0) {
            new plotMarkersOnMap().execute(false);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Global.mapObjVehicleHashMap = new HashMap<>();
                    for (int i = 0; i < Global.availableObjectList.size(); i++) {
                        String objName = Global.availableObjectList.get(i).toLowerCase();
                        // Global.loadMe marks a load in progress; onPostExecute and the empty-data
                        // path reset it.
                        Global.loadMe = true;
                        countAttempt = 0;
                        if (!callWebServiceForSEObject(objName)) {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (refreshItem != null && globalProgress != null) {
                                        refreshItem.setVisible(true);
                                        globalProgress.setVisibility(View.GONE);
                                    }
                                    Global.mapObjVehicleHashMap = new HashMap<>();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                    builder.setTitle("Error");
                                    builder.setCancelable(false);
                                    builder.setMessage(getString(R.string.customer_info));
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Disable auto login and send the user back to the login screen
                                            me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                                                    .putBoolean("autoLogin", false).putString("password", "").apply();
                                            Intent loginIntent = new Intent(me, LoginScreen.class);
                                            startActivity(loginIntent);
                                        }
                                    });
                                    builder.show();
                                }
                            });
                            // After a failure the remaining types are not fetched.
                            break;
                        }
                    }
                }
            });
        }
        availableObjAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerList(Global.avlCustomObjectList), false);
        globalAvailableObjSpinner.setAdapter(availableObjAdapter);
        listViewAdapter = new LayeredListViewAdapter(me, Global.getAvlNameLayerdList(Global.avlCustomObjectList));
        layeredListView.setAdapter(listViewAdapter);
        Global.getClusterSelected(Global.avlCustomObjectList);
        setParentSpinnerPosition();
    }

    /**
     * Fetches one type with the "getSEObjectList" SOAP call. A reply starting with "SUCCESS"
     * carries a compressed payload after the first "|", which decodes to a JSON list of objects
     * that is sorted and stored under the type name. Other replies, and a null result, return
     * false without retry. When the stored list is empty or missing, it calls itself again while
     * countAttempt is below 3; starting from 0, that makes at most four calls before it returns
     * false.
     */
    private synchronized boolean callWebServiceForSEObject(String objName) {
        WebService.setExtra(objName);
        SoapObject result = WebService.InvokeMethod("getSEObjectList");
        boolean isSuccess = false;
        if (result != null) {
            String response = result.getProperty(0).toString();
            if (response.startsWith("SUCCESS")) {
                try {
                    String json = Global.decompress(response.split("[\\|]")[1]);
                    Type listType = new TypeToken<ArrayList<MapObjectVehicle>>() {
                    }.getType();
                    ArrayList<MapObjectVehicle> objectList = new Gson().fromJson(json, listType);
                    if (objectList != null && objectList.size() > 0) {
                        Collections.sort(objectList, new Global.VehicleComparator());
                        String lastUser = Global.mApplication.myPrefs().getString("LAST_USER_INFO", "");
                        // For the same user as last time, the saved filter is applied. With a
                        // saved list for every type, new positions are merged into it; with no
                        // saved filter, or after a layer change, the plot flags are rebuilt;
                        // otherwise the fresh list is kept. A different user gets the fresh list.
                        if (Global.userInfo.getUsername().equalsIgnoreCase(lastUser)) {
                            if (Global.FILTERED_HASH_MAP != null && Global.FILTERED_HASH_MAP.size() == Global.availableObjectList.size()) {
                                ArrayList<MapObjectVehicle> filteredList = new ArrayList<>();
                                filteredList.addAll(Global.FILTERED_HASH_MAP.get(objName));
                                Global.mapObjVehicleHashMap.put(objName, Global.autoRefreshWithNewPositionVehicle(objectList, filteredList, objName));
                            } else if (Global.FILTERED_HASH_MAP != null && Global.FILTERED_HASH_MAP.size() == 0) {
                                Global.mapObjVehicleHashMap.put(objName, Global.listDataWithPlotMarker(objectList, objName));
                            } else if (Global.IsLayeredViewChanged) {
                                Global.mapObjVehicleHashMap.put(objName, Global.listDataWithPlotMarker(objectList, objName));
                            } else {
                                Global.mapObjVehicleHashMap.put(objName, objectList);
                            }
                        } else {
                            Global.mapObjVehicleHashMap.put(objName, objectList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Global.mapObjVehicleHashMap.containsKey(objName) && Global.mapObjVehicleHashMap.get(objName).size() > 0) {
                    // Plotting starts only once every available type has an entry, so with three
                    // types it runs after the third successful fetch.
                    if (Global.mapObjVehicleHashMap.size() == Global.availableObjectList.size()) {
                        new plotMarkersOnMap().execute(false);
                    }
                    isSuccess = true;
                } else if (countAttempt < 3) {
                    // Retry when the list came back empty
                    countAttempt++;
                    isSuccess = callWebServiceForSEObject(objName);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Turns Global.mapObjVehicleHashMap into markers. doInBackground only collects objects; marker
     * drawing and spinner updates are posted to the UI thread. Every call in this class passes
     * false, which allows the refresh timer to start. onPostExecute then clears the loading state,
     * rebuilds clusters and saves the filter state.
     */
    private class plotMarkersOnMap extends AsyncTask<Boolean, MapObjectVehicle, Boolean> {

        ArrayList<MapObjectVehicle> mapObjectVehicleArrayList = new ArrayList<MapObjectVehicle>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Boolean... Isforce) {
            mapObjectVehicleArrayList = new ArrayList<MapObjectVehicle>();
            removeZeroLatLongArrayList = new ArrayList<>();
            Global.mapAllMapObjectArrayList = new ArrayList<MapObjectVehicle>();
            // Walks the map by index into Global.availableObjectList, so its keys must be the
            // lower-cased names of that list and the map must not hold more entries than the list.
            for (int i = 0; i < Global.mapObjVehicleHashMap.size(); i++) {
                String iconName = Global.availableObjectList.get(i).toLowerCase();
                if (Global.mapObjVehicleHashMap.containsKey(iconName) && Global.mapObjVehicleHashMap.get(iconName) != null) {
                    for (MapObjectVehicle objectVehicle : Global.mapObjVehicleHashMap.get(iconName)) {
                        double lat = Double.parseDouble(objectVehicle.getLatitude());
                        double lng = Double.parseDouble(objectVehicle.getLongitude());
                        // Each object gets its type as current icon, which later becomes the
                        // second part of its marker title.
                        objectVehicle.setCurrentIcon(iconName);
                        if (objectVehicle.isShowing()) {
                            mapObjectVehicleArrayList.add(objectVehicle);
                            // Objects at latitude 0 or longitude 0 still count as shown for the
                            // spinners, but get no marker.
                            if (lat != 0 && lng != 0)
                                removeZeroLatLongArrayList.add(objectVehicle);
                        }
                    }
                }
            }
            Global.mapAllMapObjectArrayList.addAll(mapObjectVehicleArrayList);
            // With nothing to show, the loading UI is reset and a dialog asks the user to select
            // objects; its OK goes to dialogClickListener. Returning null skips the timer start.
            if (Global.mapAllMapObjectArrayList.isEmpty() || Global.mapAllMapObjectArrayList.size() <= 0) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (refreshItem != null && globalProgress != null) {
                            globalProgress.setVisibility(View.GONE);
                            refreshItem.setVisible(true);
                            Global.loadMe = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(me);
                            builder.setTitle(me.getResources().getString(R.string.title_info));
                            builder.setMessage(me.getResources().getString(R.string.str_must_select)).setCancelable(false).setPositiveButton(me.getResources().getString(R.string.ok), dialogClickListener).show();
                        }
                    }
                });
                return null;
            }
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Markers are drawn first. Then markerClickListener is set again, because
                        // setUpClusterer replaces the map's click listener, and the child spinner
                        // is refilled with the shown objects of the current type.
                        if (removeZeroLatLongArrayList != null && removeZeroLatLongArrayList.size() > 0) {
                            Iterator iterator = removeZeroLatLongArrayList.iterator();
                            CheckAutoRefreshLimits(iterator);
                            gMap.setOnMarkerClickListener(markerClickListener);
                            if (Global.mapObjVehicleHashMap != null) {
                                mapObjectList = new ArrayList<>();
                                mapObjectList = Global.mapObjVehicleHashMap.get(curretnSpinnerItemName);
                                ArrayList<MapObjectVehicle> spinnerList = new ArrayList<>();
                                if (mapObjectList != null && mapObjectList.size() > 0) {
                                    for (MapObjectVehicle obj : mapObjectList) {
                                        if (obj.isShowing()) {
                                            spinnerList.add(obj);
                                        }
                                    }
                                    customSpinnerAdapter = new SearchSpinnerAdapter(me, spinnerList, true, true);
                                    globalVehSpinner.setAdapter(customSpinnerAdapter);
                                    // After a broadcast refresh with "all" selected, the child
                                    // selection is left alone, so the camera does not jump to a
                                    // single object.
                                    if (IS_AUTO_MANUAL_REFRESH && Global.IsAllSelected) {
                                        IS_AUTO_MANUAL_REFRESH = false;
                                    } else {
                                        setChildSpinnerPosition(spinnerList);
                                        IS_AUTO_MANUAL_REFRESH = false;
                                    }
                                    customSpinnerAdapter.notifyDataSetChanged();
                                    me.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (refreshItem != null && globalProgress != null) {
                                                me.invalidateOptionsMenu();
                                                refreshItem.setVisible(true);
                                                globalProgress.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SE-Mobile", "|" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

            if (!Isforce[0]) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The timer starts at most once. It does not start while timer
                            // exists, after a pause (onResume takes over then) or when the rate is
                            // 0.
                            if (timer == null && refreshRate > 0 && !wasPaused && refreshRate > 0)
                                refresh();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });

            }
            return Isforce[0];

        }

        @Override
        protected void onPostExecute(Boolean Isforce) {
            Global.loadMe = false;
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        isVehicleFiltered = true;
                        if (refreshItem != null && globalProgress != null) {
                            globalProgress.setVisibility(View.GONE);
                            refreshItem.setVisible(true);
                        }

                        // Clusters are rebuilt only when some type is checked in the cluster
                        // filter. The loop removes them for each unchecked entry and stops at the
                        // first checked one, so with none checked they are just removed.
                        if (Global.CLUSTER_FILTER_LIST.size() > 0) {
                            for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                                if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                    removePreviousCluster();
                                    setUpClusterer();
                                    break;
                                } else {
                                    removePreviousCluster();
                                }
                            }
                        }
                        // Saves the filter map, available list, layer list and current user name.
                        // onMapReady reloads these, and callWebServiceForSEObject compares the
                        // name to decide whether the saved filters belong to this user.
                        Gson gson = new Gson();
                        String filteredHashMap = gson.toJson(Global.FILTERED_HASH_MAP);
                        String filteredAvlList = gson.toJson(Global.avlCustomObjectList);
                        String filteredLayerd = gson.toJson(Global.layerdList);
                        Global.mApplication.myPrefs().edit().putString("FILTERED_LAYERD", filteredLayerd).apply();
                        Global.mApplication.myPrefs().edit().putString("FILTERED_MAP", filteredHashMap).apply();
                        Global.mApplication.myPrefs().edit().putString("FILTERED_AVL_LIST", filteredAvlList).apply();
                        Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * OK on the "nothing selected" dialog dismisses it and calls the host's
         * fragmentInteractionListenerSetting.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        try {
                            dialog.dismiss();
                            mListener.fragmentInteractionListenerSetting();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    //Info Window Class
    public class InfoAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(final Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            View myView = me.getLayoutInflater().inflate(R.layout.info_window, null);
            TextView infoTitle = myView.findViewById(R.id.infoTitle);
            TextView infoSnippet = myView.findViewById(R.id.infoSnippet);
            if (marker.getTitle() != null && marker.getTitle().contains("!S!")) {
                infoTitle.setText(marker.getTitle().split("!S!")[0]);
                infoSnippet.setText(marker.getSnippet());
                return myView;
            } else if (marker.getTitle() != null && marker.getTitle().contains("Current")) {
                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());
                return myView;
            }
            return null;
        }
    }

    /**
     * Picks the parent spinner row. With a selection, it uses the last row chosen when "all" is
     * selected; otherwise it uses the row named like the selected object's type, and the last
     * match wins because the loop does not stop. Without a selection, it uses the vehicle row, or
     * row 0 when there is none. The touch listener closes the search box on finger up and returns
     * false, so the spinner still opens.
     */
    private void setParentSpinnerPosition() {
        if (Global.GLOBAL_SELECTED_ITEM != null) {
            if (Global.IsAllSelected) {
                globalAvailableObjSpinner.setSelection(positionCount);
            } else {
                for (int i = 0; i < Global.getAvlNameSpinnerList(Global.avlCustomObjectList).size(); i++) {
                    if (!TextUtils.isEmpty((Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()))) {
                        if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                            globalAvailableObjSpinner.setSelection(i);
                        }
                    }
                }
            }
        } else {
            if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).size() > 0) {
                for (int i = 0; i < Global.getAvlNameSpinnerList(Global.avlCustomObjectList).size(); i++) {
                    // Each row before the vehicle row resets the selection to 0, so the result is
                    // the vehicle row's index, or 0 when no row matches.
                    if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).get(i).equalsIgnoreCase(Global.VEHICLE)) {
                        globalAvailableObjSpinner.setSelection(i);
                        break;
                    } else {
                        globalAvailableObjSpinner.setSelection(0);
                    }
                }
            }
        }
        globalAvailableObjSpinner.setOnItemSelectedListener(onItemSelectedListenerObjSpinner);
        globalAvailableObjSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (globalVehSpinner != null && Global.customSpinnerOn)
                        globalVehSpinner.hideEdit();
                }
                return false;
            }
        });
    }

    /**
     * Parent spinner pick: stores the row and the lower-cased type key and loads that type's list.
     * Unless a broadcast refresh is running, it refills the child spinner with the shown objects
     * and restores the selection. A type with no objects leaves the child spinner unchanged.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListenerObjSpinner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String objItem;
            positionCount = position;
            try {
                Global.hideSoftKeyboard(me);
                if (Global.customSpinnerOn) {
                    globalVehSpinner.hideEdit();
                }
                if (Global.mapObjVehicleHashMap != null) {
                    mapObjectList = new ArrayList<>();
                    objItem = Global.getAvlNameSpinnerList(Global.avlCustomObjectList).get(position).toLowerCase();
                    curretnSpinnerItemName = objItem;
                    mapObjectList = Global.mapObjVehicleHashMap.get(objItem);
                    ArrayList<MapObjectVehicle> spinnerList = new ArrayList<>();
                    if (mapObjectList != null && mapObjectList.size() > 0) {
                        for (MapObjectVehicle obj : mapObjectList) {
                            if (obj.isShowing()) {
                                spinnerList.add(obj);
                            }
                        }
                        if (!IS_AUTO_MANUAL_REFRESH) {
                            customSpinnerAdapter = new SearchSpinnerAdapter(me, spinnerList, true, true);
                            globalVehSpinner.setAdapter(customSpinnerAdapter);
                            setChildSpinnerPosition(spinnerList);
                            customSpinnerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Chooses the child spinner row. Row 0 is the "all" entry and the objects follow, so index i
     * in childDefaultList is spinner row i. A picked object is found by name and type and focused;
     * if none matches, row 0 is selected. When Global.CURRENT_SELECTED_ITEM is empty or "all" is
     * selected, it selects row 0 and frames everything. With no selection at all, the first object
     * becomes Global.GLOBAL_SELECTED_ITEM and "all" mode starts. The item listener is attached
     * last.
     */
    private void setChildSpinnerPosition(ArrayList<MapObjectVehicle> spinnerList) {
        if (spinnerList != null && spinnerList.size() > 0) {
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                if (!TextUtils.isEmpty(Global.CURRENT_SELECTED_ITEM) && !Global.IsAllSelected) {
                    ArrayList<MapObjectVehicle> childDefaultList = new ArrayList<>();
                    MapObjectVehicle allEntry = new MapObjectVehicle();
                    allEntry.setName(Global.ALL);
                    childDefaultList.add(0, allEntry);
                    childDefaultList.addAll(spinnerList);
                    int position = 0;
                    for (int i = 0; i < childDefaultList.size(); i++) {
                        if (!TextUtils.isEmpty((Global.GLOBAL_SELECTED_ITEM.getName())) && childDefaultList.get(i).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {
                            if (childDefaultList.get(i).getCurrentIcon().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                                globalVehSpinner.setSelectedItem(i);
                                childCustomSpinnerValueSet(i);
                                position = i;
                                break;
                            }
                        }
                    }
                    if (position == 0) {
                        globalVehSpinner.setSelectedItem(position);
                    }
                } else {
                    globalVehSpinner.setSelectedItem(0);
                    showAllOption(spinnerList);
                }
            } else {
                ArrayList<MapObjectVehicle> childDefaultList = new ArrayList<>();
                MapObjectVehicle allEntry = new MapObjectVehicle();
                allEntry.setName(Global.ALL);
                childDefaultList.add(0, allEntry);
                childDefaultList.addAll(spinnerList);
                customSpinnerAdapter = new SearchSpinnerAdapter(me, spinnerList, true, true);
                globalVehSpinner.setAdapter(customSpinnerAdapter);
                Global.GLOBAL_SELECTED_ITEM = spinnerList.get(0);
                globalVehSpinner.setSelectedItem(0);
                Global.IsAllSelected = true;
                mListener.onHideShowInteraction(Global.ALL);
                showAllOption(spinnerList);
            }
            globalVehSpinner.setOnItemSelectedListener(onItemSelectedListenerglobalVeh);
        }
    }

    /**
     * Child spinner pick: row 0 hides the target button and tells the host "ALL"; any other row
     * closes the layer panel and tells the host "NOTALL". The street view thumbnail is hidden
     * either way, and childCustomSpinnerValueSet moves the map.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListenerglobalVeh = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Global.hideSoftKeyboard(me);
            imgStreetView.setVisibility(View.GONE);
            if (position == 0) {
                targetButton.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onHideShowInteraction(Global.ALL);
                }
            } else {
                if (isLayerLayoutShowing) {
                    linearLayoutLayerMap.setVisibility(View.GONE);
                    currentLocationAction.setVisibility(View.VISIBLE);
                    directionLocationAction.setVisibility(View.VISIBLE);
                    layerMap.setVisibility(View.VISIBLE);
                    settingLayerMap.setVisibility(View.VISIBLE);
                    targetButton.setVisibility(View.VISIBLE);
                    directionCompass.setVisibility(View.VISIBLE);
                    isLayerLayoutShowing = false;
                }
                if (mListener != null) {
                    mListener.onHideShowInteraction("NOTALL");
                }
            }
            childCustomSpinnerValueSet(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Applies a child spinner row to the map. Row 0 sets "all" mode and keeps the first shown
     * object of the type as Global.GLOBAL_SELECTED_ITEM, so later code still knows the type; it
     * then frames every shown object unless a broadcast refresh is running. Any other row takes
     * the spinner's selected object and focuses it through that type's cluster manager when the
     * type is clustered, or through its plain marker otherwise.
     */
    private void childCustomSpinnerValueSet(int position) {
        try {
            if (position == 0) {
                Global.IsAllSelected = true;
                targetButton.setVisibility(View.GONE);
                if (mapObjectList != null && mapObjectList.size() > 0) {
                    for (int i = 0; i < mapObjectList.size(); i++) {
                        if(mapObjectList.get(i).isShowing()) {
                            Global.GLOBAL_SELECTED_ITEM = mapObjectList.get(i);
                            Global.IsBottomShow = true;
                            break;
                        }
                    }
                }
                Global.CURRENT_SELECTED_ITEM = "";
                if (!IS_AUTO_MANUAL_REFRESH) {
                    showAllOption(mapObjectList);
                }
            } else {
                Global.IsAllSelected = false;
                Global.IsBottomShow = false;
                Global.CURRENT_SELECTED_ITEM = curretnSpinnerItemName;
                targetButton.setVisibility(View.VISIBLE);
                ArrayList<MapObjectVehicle> objVehicleArrayList = new ArrayList<>();
                MapObjectVehicle allEntry = new MapObjectVehicle();
                allEntry.setName(Global.ALL);
                objVehicleArrayList.add(0, allEntry);
                if (mapObjectList != null && mapObjectList.size() > 0) {
                    for (int j = 0; j < mapObjectList.size(); j++) {
                        if(mapObjectList.get(j).isShowing())
                            objVehicleArrayList.add(mapObjectList.get(j));
                    }
                }
                // getSelectedItem must return the MapObjectVehicle for the chosen row. currentName and
                // currentIconName then drive the title match.
                MapObjectVehicle selectedItem = (MapObjectVehicle) globalVehSpinner.getSelectedItem();
                // The picked object becomes the global selection, and its current icon decides
                // which cluster manager, if any, is searched.
                Global.GLOBAL_SELECTED_ITEM = selectedItem;
                if (objVehicleArrayList.size() > 0) {
                    if (!TextUtils.isEmpty(selectedItem.getName())) {
                        currentName = selectedItem.getName();
                        currentIconName = curretnSpinnerItemName.toLowerCase();
                    }
                    if (gMap != null) {
                        isAnyClusterExist = false;
                        markerListNew = new ArrayList<>();
                        // Only a cluster entry that names the object's type and is checked sends
                        // the search to that type's cluster manager; the branches follow the
                        // manager-to-type mapping given on the fields.
                        for (int j = 0; j < Global.CLUSTER_FILTER_LIST.size(); j++) {
                            if (selectedItem.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE) && Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                                if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                                    getSelectedClusterItem(mVehicleClusterManager.getAlgorithm().getItems());
                                    markerClusterVehicleCollection = mVehicleClusterManager.getMarkerCollection().getMarkers();
                                    showInfoWindowForClusterMarker(selectedItem);
                                    isAnyClusterExist = true;
                                    break;
                                }
                            } else if (selectedItem.getCurrentIcon().equalsIgnoreCase(Global.LOCATION) && Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(Global.LOCATION)) {
                                if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                                    getSelectedClusterItem(mLocationClusterManager.getAlgorithm().getItems());
                                    markerClusterVehicleCollection = mLocationClusterManager.getMarkerCollection().getMarkers();
                                    showInfoWindowForClusterMarker(selectedItem);
                                    isAnyClusterExist = true;
                                    break;
                                }
                            } else if (selectedItem.getCurrentIcon().equalsIgnoreCase(Global.WORKER) && Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(Global.WORKER)) {
                                if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                                    getSelectedClusterItem(mWorkerClusterManager.getAlgorithm().getItems());
                                    markerClusterVehicleCollection = mWorkerClusterManager.getMarkerCollection().getMarkers();
                                    showInfoWindowForClusterMarker(selectedItem);
                                    isAnyClusterExist = true;
                                    break;
                                }
                            } else if (selectedItem.getCurrentIcon().equalsIgnoreCase(Global.PULSED_ASSET) && Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(Global.PULSED_ASSET)) {
                                if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                                    getSelectedClusterItem(mPulsedAssetClusterManager.getAlgorithm().getItems());
                                    markerClusterVehicleCollection = mPulsedAssetClusterManager.getMarkerCollection().getMarkers();
                                    showInfoWindowForClusterMarker(selectedItem);
                                    isAnyClusterExist = true;
                                    break;
                                }
                            } else if (selectedItem.getCurrentIcon().equalsIgnoreCase(Global.SCANNED_ASSET) && Global.CLUSTER_FILTER_LIST.get(j).getClusterName().equalsIgnoreCase(Global.SCANNED_ASSET)) {
                                if (Global.CLUSTER_FILTER_LIST.get(j).isChecked()) {
                                    getSelectedClusterItem(mScannedAssetClusterManager.getAlgorithm().getItems());
                                    markerClusterVehicleCollection = mScannedAssetClusterManager.getMarkerCollection().getMarkers();
                                    showInfoWindowForClusterMarker(selectedItem);
                                    isAnyClusterExist = true;
                                    break;
                                }
                            }
                        }
                        // With the type not clustered, the plain marker lists are searched
                        // instead.
                        if (!isAnyClusterExist) {
                            setDefaultMapMarker(selectedItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on iconName and vehicleName left by getSelectedClusterItem: they name the picked
     * object when that loop found it, and otherwise the last item scanned. Only items drawn as
     * single markers are in the manager's marker collection, so an object still inside a cluster
     * bubble gets no info window here.
     */
    private void showInfoWindowForClusterMarker(MapObjectVehicle selectedItem) {
        for (Marker marker : markerClusterVehicleCollection) {
            String[] titleCluster = marker.getTitle().split("!S!");
            if (iconName.equalsIgnoreCase(titleCluster[1]) && vehicleName.equalsIgnoreCase(titleCluster[0])) {
                marker.setSnippet(Global.getSnippetValueConverter(marker.getSnippet(), selectedItem));
                CameraUpdate mLatLngCluster = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), gMap.getCameraPosition().zoom);
                gMap.moveCamera(mLatLngCluster);
                marker.showInfoWindow();
                break;
            }
        }
    }

    /**
     * Centres on and opens the plain marker whose title matches currentName and currentIconName. Follow
     * mode zooms to the maximum. Otherwise Global.ZOOM_LEVEL is used, refreshed from the camera
     * unless the previous screen was StatusReport.
     */
    private void setDefaultMapMarker(MapObjectVehicle obj) {
        // Appends that type's plain markers to the fresh list made by childCustomSpinnerValueSet.
        markerListNew.addAll(getRelatedMarkerList(obj.getCurrentIcon()));
        for (int i = 0; i < markerListNew.size(); i++) {
            String[] title = markerListNew.get(i).getTitle().split("!S!");
            try {
                Marker m = markerListNew.get(i);
                if (title[0].equals(currentName) && title[1].equals(currentIconName))
                    m.setSnippet(Global.getSnippetValueConverter(m.getSnippet(), obj));
                // markerLatLong is updated for every marker scanned, so it ends at the matched
                // marker, or at the last one when none matches.
                markerLatLong = new LatLng(m.getPosition().latitude, m.getPosition().longitude);
                if (!isFollowSelected) {
                    // Unless the user came from StatusReport, the zoom is taken from the camera,
                    // so picking an object keeps the current zoom. Coming from StatusReport keeps
                    // the zoom saved earlier, for example the one saved in onPause.
                    if (!Global.previousScreen.equalsIgnoreCase("StatusReport")) {
                        Global.ZOOM_LEVEL = gMap.getCameraPosition().zoom;
                    }
                    if (title[0].equals(currentName) && title[1].equals(currentIconName)) {
                        CameraUpdate mLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(m.getPosition().latitude, m.getPosition().longitude), Global.ZOOM_LEVEL);
                        gMap.moveCamera(mLatLng);
                        m.showInfoWindow();
                        break;
                    }
                } else {
                    if (title[0].equals(currentName) && title[1].equals(currentIconName)) {
                        CameraUpdate mLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(m.getPosition().latitude, m.getPosition().longitude), gMap.getMaxZoomLevel());
                        gMap.moveCamera(mLatLng);
                        m.showInfoWindow();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the camera to the cluster item named by currentName and currentIconName: at maximum zoom in
     * follow mode, at the current zoom otherwise.
     */
    private void getSelectedClusterItem(Collection<CustomClusterItem> items) {
        for (CustomClusterItem item : items) {
            String[] titleCluster = item.getTitle().split("!S!");
            // These fields change on every iteration, not only on a match.
            iconName = titleCluster[1];
            vehicleName = titleCluster[0];
            if (isFollowSelected) {
                if (titleCluster[0].equals(currentName) && titleCluster[1].equals(currentIconName)) {
                    CameraUpdate mLatLngCluster = CameraUpdateFactory.newLatLngZoom(new LatLng(item.getPosition().latitude, item.getPosition().longitude), gMap.getMaxZoomLevel());
                    gMap.moveCamera(mLatLngCluster);
                    break;
                }
            } else {
                if (titleCluster[0].equals(currentName) && titleCluster[1].equals(currentIconName)) {
                    CameraUpdate mLatLngCluster = CameraUpdateFactory.newLatLngZoom(new LatLng(item.getPosition().latitude, item.getPosition().longitude), gMap.getCameraPosition().zoom);
                    gMap.moveCamera(mLatLngCluster);
                    break;
                }
            }
        }
    }

    /**
     * Reads the refresh period once; Global.forceRefresh is set here and cleared in onPause.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            refreshRate = Global.mApplication.myPrefs().getInt("refereshRateTimer", Global.RATE_DEFAULT);
            Global.forceRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers both receivers on every resume; onPause unregisters them. Coming back from a pause
     * with no timer restarts the timer when the rate is positive and queues a fetch.
     * Global.IsAllSelected is reset. Once a plot has finished, the counts are refreshed and the
     * current data is merged into the saved filter map and stored.
     */
    @Override
    public void onResume() {

        super.onResume();
        Log.i(TAG, "On onResume method ");
        myReceiver = new MapReceiver();
        IntentFilter intentFilter = new IntentFilter(Global.ACTION_STRING);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        me.registerReceiver(myReceiver, intentFilter);
        editNameReceiver = new EditNameReceiver();
        IntentFilter editNameIntentFilter = new IntentFilter();
        editNameIntentFilter.addAction(Global.EDIT_NAME_ACTION);
        editNameIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        me.registerReceiver(editNameReceiver, editNameIntentFilter);
        if (timer == null && wasPaused) {
            if (Global.isDispatchTO) {
                Global.isDispatchTO = false;
            }
            if (refreshRate > 0) {
                refresh();
            }
            getAVLdata(false);

        }

        Global.IsAllSelected = false;
        try {
            if (isVehicleFiltered) {
                setVehicleCounts();
                Gson gson = new Gson();
                // putAll merges the current lists into the saved filter map, replacing entries of
                // the same type.
                Global.FILTERED_HASH_MAP.putAll(Global.mapObjVehicleHashMap);
                String filteredList = gson.toJson(Global.FILTERED_HASH_MAP);
                String avlList = gson.toJson(Global.avlCustomObjectList);
                Global.mApplication.myPrefs().edit().putString("FILTERED_MAP", filteredList).apply();
                Global.mApplication.myPrefs().edit().putString("FILTERED_AVL_LIST", avlList).apply();
                Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops updates while the fragment is hidden. It unregisters the receivers, marks the pause so
     * onResume restarts refresh, saves the camera zoom into Global.ZOOM_LEVEL, and then cancels
     * the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "On Pause method ");
        try {
            if (myReceiver != null || editNameReceiver != null) {
                me.unregisterReceiver(myReceiver);
                me.unregisterReceiver(editNameReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wasPaused = true;
        if (gMap != null) {
            Global.ZOOM_LEVEL = gMap.getCameraPosition().zoom;
            try {
                if (locOn && (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(me, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(me, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // cancel and purge drop the scheduled refresh. Setting timer to null lets refresh()
        // create a new timer later.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Cleared so the next onActivityCreated sets it again.
        Global.forceRefresh = false;
    }

    /**
     * Removes locationListener from the location manager and stops the street view request queue,
     * so neither keeps delivering results after the view is gone.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        ((LocationManager) me.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        if (streetViewQueue != null) {
            streetViewQueue.stop();
            streetViewQueue = null;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // onAttach sets mListener again on the next attach.
        mListener = null;
    }

    /**
     * Queues a fetch on GetAVLSdata with the "AUTO_REFRESH" extra. It is true only from the timer
     * in refresh, and false from the menu, the quick dialog and onResume.
     */
    public void getAVLdata(boolean isRefreshCall) {
        servIntent = new Intent(me, GetAVLSdata.class);
        servIntent.putExtra("AUTO_REFRESH", isRefreshCall);
        GetAVLSdata.enqueueWork(me, servIntent);
    }

    /**
     * Frames every plain marker of every available type with 80 px padding. When the stored last
     * user differs from the current one, the static marker lists are emptied first, so markers
     * from another user are not framed. Hidden markers count too. With no markers the camera stays
     * put, and errors such as a missing map are only printed.
     */
    public void showAll() {
        try {
            if (!Global.mApplication.myPrefs().getString("LAST_USER_INFO", "").equalsIgnoreCase(Global.userInfo.getUsername())) {
                if (mapOverlaysVehicle != null && mapOverlaysLocation != null && mapOverlaysPulsedAsset != null && mapOverlaysWorker != null
                        && mapOverlaysScannedAsset != null) {
                    mapOverlaysVehicle.clear();
                    labelMarkerVehicleList.clear();
                    mapOverlaysLocation.clear();
                    mapOverlaysPulsedAsset.clear();
                    mapOverlaysWorker.clear();
                    mapOverlaysScannedAsset.clear();
                }
            }
            mapOverlayAllList = new ArrayList<>();
            for (int i = 0; i < Global.availableObjectList.size(); i++) {
                mapOverlayAllList.addAll(getRelatedMarkerList(Global.availableObjectList.get(i)));
            }
            if (mapOverlayAllList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : mapOverlayAllList) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 80);
                gMap.animateCamera(cu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses the selected object's plain marker, whose title name must equal the object's name
     * and whose type must equal its lower-cased current icon. The camera zooms to max zoom minus 5
     * and the info window opens. Any exception falls back to showAll.
     */
    public void centerAndZoom() {
        try {
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                List<Marker> markerList = new ArrayList<>();
                markerList.addAll(getRelatedMarkerList(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()));
                if (gMap != null && markerList.size() > 0) {
                    for (int i = 0; i < markerList.size(); i++) {
                        if (Global.GLOBAL_SELECTED_ITEM != null && !TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName())) {
                            String[] title = markerList.get(i).getTitle().split("!S!");
                            String iconName = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().toLowerCase();
                            if (title[0].equals(Global.GLOBAL_SELECTED_ITEM.getName()) && title[1].equals(iconName)) {
                                Marker marker = markerList.get(i);
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), gMap.getMaxZoomLevel() - 5);
                                gMap.moveCamera(update);
                                marker.showInfoWindow();
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            showAll();
        }
    }

    /**
     * Frames the shown objects of one list with 80 px padding, skipping any at latitude 0 or
     * longitude 0. When no point is included, LatLngBounds.Builder.build throws; that is caught,
     * so the camera stays where it is.
     */
    public void showAllOption(ArrayList<MapObjectVehicle> arrayList) {
        try {
            mListener.onHideShowInteraction(Global.ALL);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MapObjectVehicle objectVehicle : arrayList) {
                if (objectVehicle.isShowing()) {
                    double latitude = 0, longitude = 0;
                    latitude = Double.parseDouble(objectVehicle.getLatitude());
                    longitude = Double.parseDouble(objectVehicle.getLongitude());
                    if ((latitude != 0) && (longitude != 0)) {
                        builder.include(new LatLng(latitude, longitude));
                    }
                }
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 80);
            gMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog to switch between satellite (hybrid) and standard map types.
     */
    public void mapTypes() {
        // Unlike setTypeMap, this choice is not stored, so the next onMapReady goes back to the
        // saved map type.
        if (gMap != null) {
            final CharSequence[] typesOfMaps = {"Satellite Map", "Standard Map"};
            AlertDialog.Builder builder = new AlertDialog.Builder(me);
            builder.setTitle("Map Types");
            builder.setCancelable(true);
            builder.setItems(typesOfMaps, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        case 1:
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                    }
                }

            });
            builder.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Create options menu with the refresh item
     *
     * @param menu
     * @param inflater
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            if (menu.size() == 0)
                inflater.inflate(R.menu.refresh_menu, menu);
            refreshItem = menu.getItem(0);
            if (me != null) {
                refreshItem.setVisible(true);
                globalProgress.setVisibility(View.GONE);
                refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        refreshItem.setVisible(false);
                        if (globalVehSpinner != null && Global.customSpinnerOn)
                            globalVehSpinner.hideEdit();
                        try {
                            if (thread == null) {
                                globalProgress.setVisibility(View.VISIBLE);
                                getAVLdata(false);
                            } else if (!thread.isAlive()) {
                                globalProgress.setVisibility(View.VISIBLE);
                                getAVLdata(false);
                            } else {
                                me.invalidateOptionsMenu();
                                globalProgress.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            globalProgress.setVisibility(View.GONE);
                            me.invalidateOptionsMenu();
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing only the items would leave drawn markers on the map until the next cluster(), so
     * both marker collections of every manager are cleared too. The null checks let this run
     * before onMapReady.
     */
    private void removePreviousCluster() {
        if (mVehicleClusterManager != null) {
            mVehicleClusterManager.clearItems();
            mVehicleClusterManager.getMarkerCollection().clear();
            mVehicleClusterManager.getClusterMarkerCollection().clear();
        }
        if (mLocationClusterManager != null) {
            mLocationClusterManager.clearItems();
            mLocationClusterManager.getMarkerCollection().clear();
            mLocationClusterManager.getClusterMarkerCollection().clear();
        }
        if (mWorkerClusterManager != null) {
            mWorkerClusterManager.clearItems();
            mWorkerClusterManager.getMarkerCollection().clear();
            mWorkerClusterManager.getClusterMarkerCollection().clear();
        }
        if (mPulsedAssetClusterManager != null) {
            mPulsedAssetClusterManager.clearItems();
            mPulsedAssetClusterManager.getMarkerCollection().clear();
            mPulsedAssetClusterManager.getClusterMarkerCollection().clear();
        }
        if (mScannedAssetClusterManager != null) {
            mScannedAssetClusterManager.clearItems();
            mScannedAssetClusterManager.getMarkerCollection().clear();
            mScannedAssetClusterManager.getClusterMarkerCollection().clear();
        }
    }

    /**
     * Draws markers from the iterator. After an automatic refresh, the flag is consumed and only
     * vehicle and pulsed asset objects are drawn, because MapReceiver removed just those types'
     * markers and the others stay in place. Otherwise the label list is cleared, every type list
     * is replaced with a new empty one, and all objects are drawn. Lists returned earlier by
     * getRelatedMarkerList keep the old markers.
     */
    private void CheckAutoRefreshLimits(Iterator<MapObjectVehicle> iterator) {
        if (GetAVLSdata.AUTO_REFRESH_INTENT) {
            GetAVLSdata.AUTO_REFRESH_INTENT = false;
            while (iterator.hasNext()) {
                MapObjectVehicle objectVehicle = iterator.next();
                if (objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE) || objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.PULSED_ASSET)) {
                    setMarkerOnMap(objectVehicle);
                }
            }
        } else {
            labelMarkerVehicleList.clear();
            mapOverlaysVehicle = new ArrayList<>();
            mapOverlaysLocation = new ArrayList<>();
            mapOverlaysPulsedAsset = new ArrayList<>();
            mapOverlaysWorker = new ArrayList<>();
            mapOverlaysScannedAsset = new ArrayList<>();

            while (iterator.hasNext()) {
                MapObjectVehicle objectVehicle = iterator.next();
                setMarkerOnMap(objectVehicle);
            }
        }
    }

    /**
     * Adds one object's marker. The display name is the object's name, else its vehicle name, else
     * empty, and backticks and "<br>" in the snippet become line breaks. Vehicles get a label
     * marker first. Z-index puts vehicles at 2.5, workers 2.0, pulsed assets 1.5, scanned assets
     * 1.0 and others 0.5, all under labels at 3. If the coordinates fail to parse, the error is
     * printed and the object gets no marker.
     */
    private void setMarkerOnMap(MapObjectVehicle objectVehicle) {
        String badVehicleName = "";
        if (TextUtils.isEmpty(objectVehicle.getName())) {
            if (!TextUtils.isEmpty(objectVehicle.getVehicleName())) {
                badVehicleName = objectVehicle.getVehicleName();
            } else {
                badVehicleName = "";
            }
        } else {
            badVehicleName = objectVehicle.getName();
        }
        try {
            String snippet = "";
            if (!TextUtils.isEmpty(objectVehicle.getSnippet())) {
                snippet = objectVehicle.getSnippet();
                snippet = snippet.replaceAll("`", "\n");
                snippet = snippet.replaceAll("<br>", "\n");
            }
            objectVehicle.setTextToDisplay(snippet);
            objectVehicle.setBadVehicle(badVehicleName);
            double lat = Double.parseDouble(objectVehicle.getLatitude());
            double lng = Double.parseDouble(objectVehicle.getLongitude());
            LatLng ll = new LatLng(lat, lng);
            if (objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE)) {
                setLabelMarker(objectVehicle, ll);
            }
            iconDrawable = Global.setIconDrawable(objectVehicle, me);
            if (objectVehicle.isShowing()) {
                float zIndex = objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE) ? 2.5f :
                        objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.WORKER) ? 2.0f :
                                objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.PULSED_ASSET) ? 1.5f :
                                        objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.SCANNED_ASSET) ? 1.0f : 0.5f;

                // The title is the display name, type and plot flag joined by "!S!", for example
                // "Truck 7!S!vehicle!S!true"; every lookup in this class splits on that separator.
                Marker m = mMarkerCollection.addMarker(new MarkerOptions().position(ll).zIndex(zIndex).title(objectVehicle.getBadVehicle() + "!S!" + objectVehicle.getCurrentIcon() + "!S!" + objectVehicle.isPlotMarker()).snippet(objectVehicle.getTextToDisplay()).icon(BitmapDescriptorFactory.fromResource(iconDrawable)));
                // A plotted marker is hidden when its type is clustered, since the cluster manager
                // draws it. An unplotted marker is still created but stays hidden, so
                // handleLayerMapData can show it later.
                if (objectVehicle.isPlotMarker()) {
                    boolean isClustered = false;
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (Global.CLUSTER_FILTER_LIST.get(i).isChecked() && objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.CLUSTER_FILTER_LIST.get(i).getClusterName())) {
                            isClustered = true;
                            m.setVisible(false);
                            break;
                        }
                    }
                    if (!isClustered) {
                        m.setVisible(true);
                    }
                } else {
                    m.setVisible(false);
                }
                // Only shown objects reach the per-type lists; the vehicle label is made before
                // the showing check.
                addMarkerToRelatedMarkerList(objectVehicle.getCurrentIcon(), m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When labels are on, draws the vehicle name as a bitmap label marker, with a background
     * drawable on Lollipop and later. The label uses the same title as the icon marker, sits above
     * all icons at z-index 3, is visible only when the object is plotted, and goes into
     * labelMarkerVehicleList.
     */
    private void setLabelMarker(MapObjectVehicle objectVehicle, LatLng ll) {
        if (isVehicleLabel) {
            View view = LayoutInflater.from(me).inflate(R.layout.label_layout, null);
            TextView tvInfoLabel = view.findViewById(R.id.tvInfoLabel);
            TextView tvInfoLabelEmpty = view.findViewById(R.id.tvInfoLabelEmpty);
            tvInfoLabel.setText(objectVehicle.getBadVehicle());
            tvInfoLabelEmpty.setText(objectVehicle.getBadVehicle());
            IconGenerator iconFactory = new IconGenerator(me);
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
                iconFactory.setBackground(me.getDrawable(R.drawable.shape_info_label_empty));
            iconFactory.setContentView(view);
            Bitmap bitmap = iconFactory.makeIcon();
            MarkerOptions infoMarker = new MarkerOptions().position(ll).title(objectVehicle.getBadVehicle() + "!S!" + objectVehicle.getCurrentIcon() + "!S!" + objectVehicle.isPlotMarker()).snippet(objectVehicle.getTextToDisplay()).zIndex(3f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            Marker m = mMarkerCollection.addMarker(infoMarker);
            if (objectVehicle.isPlotMarker()) {
                m.setVisible(true);
            } else {
                m.setVisible(false);
            }
            labelMarkerVehicleList.add(m);
        }
    }

    /**
     * Writes each type's count onto its side panel filter button. It walks
     * Global.availableObjectList by index up to the map size, so every listed type needs an entry
     * in Global.mapObjVehicleHashMap.
     */
    private void setVehicleCounts() {
        for (int i = 0; i < Global.mapObjVehicleHashMap.size(); i++) {
            String objName = Global.availableObjectList.get(i).toLowerCase();
            ArrayList<MapObjectVehicle> objList = new ArrayList<>();
            objList.addAll(Global.mapObjVehicleHashMap.get(objName));
            if (objName.equalsIgnoreCase(Global.VEHICLE)) {
                vehFilter.setText("" + Global.sizeOfList(objName, objList));
            } else if (objName.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                scannedAssetFilter.setText("" + Global.sizeOfList(objName, objList));
            } else if (objName.equalsIgnoreCase(Global.PULSED_ASSET)) {
                pulsedAssetFilter.setText("" + Global.sizeOfList(objName, objList));
            } else if (objName.equalsIgnoreCase(Global.WORKER)) {
                workerFilter.setText("" + Global.sizeOfList(objName, objList));
            } else if (objName.equalsIgnoreCase(Global.LOCATION)) {
                locationFilter.setText("" + Global.sizeOfList(objName, objList));
            }
        }
    }

    /**
     * Maps a type name, case-insensitively, to its static marker list. The live list is returned,
     * not a copy, and the callers in this class copy it with addAll. An unknown name gets a new
     * empty list.
     */
    public static List<Marker> getRelatedMarkerList(String OBJ_NAME) {
        List<Marker> relatedMarker = new ArrayList<Marker>();
        try {
            if (OBJ_NAME.equalsIgnoreCase(Global.LOCATION)) {
                relatedMarker = mapOverlaysLocation;
            } else if (OBJ_NAME.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                relatedMarker = mapOverlaysScannedAsset;
            } else if (OBJ_NAME.equalsIgnoreCase(Global.PULSED_ASSET)) {
                relatedMarker = mapOverlaysPulsedAsset;
            } else if (OBJ_NAME.equalsIgnoreCase(Global.WORKER)) {
                relatedMarker = mapOverlaysWorker;
            } else if (OBJ_NAME.equalsIgnoreCase(Global.VEHICLE)) {
                relatedMarker = mapOverlaysVehicle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relatedMarker;
    }


    /**
     * Appends a marker to the static list for its type, matched case-insensitively; a marker with
     * an unknown type is dropped.
     */
    public static List<Marker> addMarkerToRelatedMarkerList(String OBJ_NAME, Marker marker) {
        ArrayList<Marker> relatedMarker = new ArrayList<Marker>();
        try {
            if (OBJ_NAME.equalsIgnoreCase(Global.LOCATION)) {
                mapOverlaysLocation.add(marker);
            } else if (OBJ_NAME.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                mapOverlaysScannedAsset.add(marker);
            } else if (OBJ_NAME.equalsIgnoreCase(Global.PULSED_ASSET)) {
                mapOverlaysPulsedAsset.add(marker);
            } else if (OBJ_NAME.equalsIgnoreCase(Global.WORKER)) {
                mapOverlaysWorker.add(marker);
            } else if (OBJ_NAME.equalsIgnoreCase(Global.VEHICLE)) {
                mapOverlaysVehicle.add(marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relatedMarker;
    }

    /**
     * Starts the repeating refresh. The first run waits one full period, so with refreshRate 60
     * the fetches run at 60000 ms, 120000 ms and so on. Each tick moves from the timer thread to
     * the UI thread, shows progress and a toast, and queues an automatic fetch. It overwrites
     * timer without cancelling it, so callers check that timer is null first.
     */
    private void refresh() {
        try {
            timer = new Timer();

            /**
             * unit of scheduling is milliseconds, so multiple with 1000 with refreshRate
             */
            TimerTask mTimerTask = new TimerTask() {

                @Override
                public void run() {

                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (globalProgress != null) {
                                    refreshItem.setVisible(false);
                                    globalProgress.setVisibility(View.VISIBLE);
                                    Toast.makeText(me, "Refresh",
                                            Toast.LENGTH_SHORT).show();
                                }
                                getAVLdata(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            };

            // Time between the execution of each TimerTask object
            timer.schedule(mTimerTask, refreshRate * 1000, refreshRate * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Syncs both spinners with a tapped marker. Only titles with more than two parts name an
     * object; other markers, such as the current or searched location, just open their info
     * window. The object is found by name in its type's list, becomes Global.GLOBAL_SELECTED_ITEM
     * and gets its snippet converted, and the parent spinner moves to its type. The child spinner
     * is then refilled with the whole type list. "all" is inserted at index 0 of the local list
     * after the adapter is built, matching the row numbering in setChildSpinnerPosition.
     */
    private void resetSpinners(Marker marker) {
        // title[0] is the object name, title[1] the object type
        String[] title = marker.getTitle().split("!S!");
        if(title.length > 2) {
            String objItem = title[0];
            String objectType = title[1];
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                ArrayList<MapObjectVehicle> list = new ArrayList<>();
                // The type is lower-cased because the keys of Global.mapObjVehicleHashMap are
                // lower-case.
                list.addAll(Global.mapObjVehicleHashMap.get(objectType.toLowerCase()));
                for (int i = 0; i < list.size(); i++) {
                    MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();
                    mapObjectVehicle = list.get(i);
                    if (mapObjectVehicle.getName().equalsIgnoreCase(objItem)) {
                        Global.GLOBAL_SELECTED_ITEM = mapObjectVehicle;
                        String snippet = Global.getSnippetValueConverter(marker.getSnippet(), mapObjectVehicle);
                        marker.setSnippet(snippet);
                        mapObjectVehicle.setSnippet(snippet);
                        for (int j = 0; j < Global.getAvlNameSpinnerList(Global.avlCustomObjectList).size(); j++) {
                            if (Global.getAvlNameSpinnerList(Global.avlCustomObjectList).get(j).equalsIgnoreCase(objectType)) {
                                globalAvailableObjSpinner.setSelection(j);
                            }
                        }
                        break;
                    }
                }
                customSpinnerAdapter = new SearchSpinnerAdapter(me, list, true, true);
                globalVehSpinner.setAdapter(customSpinnerAdapter);
                MapObjectVehicle object = new MapObjectVehicle();
                object.setName(Global.ALL);
                list.add(0, object);
                for (int i = 1; i < list.size(); i++) {
                    if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()) && list.get(i).getName().equalsIgnoreCase(objItem)) {
                        if (list.get(i).getCurrentIcon().equalsIgnoreCase(objectType)) {
                            globalVehSpinner.setSelectedItem(i);
                            if (mListener != null) {
                                mListener.onHideShowInteraction(list.get(i).getCurrentIcon());
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            marker.showInfoWindow();
        }
    }

    /**
     * Runs when new data is broadcast. It restyles the map and sets IS_AUTO_MANUAL_REFRESH. After
     * an automatic refresh it removes only vehicle markers, vehicle labels and pulsed asset
     * markers; otherwise it clears the whole map and every marker list. It then rebinds the parent
     * spinner and the layer list and posts a new plot. Whenever the refresh item and progress bar
     * exist, the finally block puts the refresh icon back and hides the street view thumbnail.
     */
    private class MapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                showNightModeMap();
                IS_AUTO_MANUAL_REFRESH = true;
                if (Global.mapObjVehicleHashMap.size() > 0) {
                    if (GetAVLSdata.AUTO_REFRESH_INTENT) {
                        for (int i = 0; i < Global.availableObjectList.size(); i++) {
                            String objName = Global.availableObjectList.get(i);
                            if (objName.equalsIgnoreCase(Global.VEHICLE)) {
                                if (Map_Fragment.mapOverlaysVehicle != null && Map_Fragment.mapOverlaysVehicle.size() > 0) {
                                    Iterator iterator = Map_Fragment.mapOverlaysVehicle.iterator();
                                    while (iterator.hasNext()) {
                                        Marker marker = (Marker) iterator.next();
                                        // Markers are matched by the type in their title and
                                        // removed both from the list, through the iterator, and
                                        // from the map.
                                        if (objName.equalsIgnoreCase(marker.getTitle().split("!S!")[1])) {
                                            iterator.remove();
                                            marker.remove();
                                        }
                                    }
                                }
                                if (Map_Fragment.labelMarkerVehicleList != null && Map_Fragment.labelMarkerVehicleList.size() > 0) {
                                    Iterator iterator = Map_Fragment.labelMarkerVehicleList.iterator();
                                    while (iterator.hasNext()) {
                                        Marker marker = (Marker) iterator.next();
                                        if (objName.equalsIgnoreCase(marker.getTitle().split("!S!")[1])) {
                                            iterator.remove();
                                            marker.remove();
                                        }
                                    }
                                }
                            } else if (objName.equalsIgnoreCase(Global.PULSED_ASSET)) {
                                if (Map_Fragment.mapOverlaysPulsedAsset != null && Map_Fragment.mapOverlaysPulsedAsset.size() > 0) {
                                    Iterator iterator = Map_Fragment.mapOverlaysPulsedAsset.iterator();
                                    while (iterator.hasNext()) {
                                        Marker marker = (Marker) iterator.next();
                                        if (objName.equalsIgnoreCase(marker.getTitle().split("!S!")[1])) {
                                            iterator.remove();
                                            marker.remove();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (gMap != null) {
                            gMap.clear();
                            labelMarkerVehicleList.clear();
                            mapOverlaysVehicle.clear();
                            mapOverlaysLocation.clear();
                            mapOverlaysPulsedAsset.clear();
                            mapOverlaysWorker.clear();
                            mapOverlaysScannedAsset.clear();
                        }
                    }
                    availableObjAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerList(Global.avlCustomObjectList), false);
                    globalAvailableObjSpinner.setAdapter(availableObjAdapter);
                    listViewAdapter = new LayeredListViewAdapter(me, Global.getAvlNameLayerdList(Global.avlCustomObjectList));
                    layeredListView.setAdapter(listViewAdapter);
                    setParentSpinnerPosition();
                    availableObjAdapter.notifyDataSetChanged();
                }

                if (Global.mapAllMapObjectArrayList != null && Global.mapAllMapObjectArrayList.size() > 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new plotMarkersOnMap().execute(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (refreshItem != null && globalProgress != null) {
                                    refreshItem.setVisible(true);
                                    globalProgress.setVisibility(View.GONE);
                                }
                            }
                        }
                    };
                    me.runOnUiThread(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshItem != null && globalProgress != null) {
                            refreshItem.setVisible(true);
                            globalProgress.setVisibility(View.GONE);
                            imgStreetView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs when an object name is edited. Every marker is cleared, both spinners are refilled from
     * the current data, and a new plot is posted, so markers and rows are rebuilt from that data.
     */
    private class EditNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Global.mapObjVehicleHashMap.size() > 0) {
                            if (gMap != null) {
                                gMap.clear();
                                labelMarkerVehicleList.clear();
                                mapOverlaysVehicle.clear();
                                mapOverlaysLocation.clear();
                                mapOverlaysPulsedAsset.clear();
                                mapOverlaysWorker.clear();
                                mapOverlaysScannedAsset.clear();
                            }
                            availableObjAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerList(Global.avlCustomObjectList), false);
                            globalAvailableObjSpinner.setAdapter(availableObjAdapter);
                            setParentSpinnerPosition();
                            availableObjAdapter.notifyDataSetChanged();
                            mapObjectList = Global.mapObjVehicleHashMap.get(curretnSpinnerItemName);
                            ArrayList<MapObjectVehicle> spinnerList = new ArrayList<>();
                            if (mapObjectList != null && mapObjectList.size() > 0) {
                                for (MapObjectVehicle obj : mapObjectList) {
                                    if (obj.isShowing()) {
                                        spinnerList.add(obj);
                                    }
                                }
                            }
                            customSpinnerAdapter = new SearchSpinnerAdapter(me, spinnerList, true, true);
                            globalVehSpinner.setAdapter(customSpinnerAdapter);
                            customSpinnerAdapter.notifyDataSetChanged();
                        }
                        if (Global.mapAllMapObjectArrayList != null && Global.mapAllMapObjectArrayList.size() > 0) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new plotMarkersOnMap().execute(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            me.runOnUiThread(runnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host. onHideShowInteraction receives "ALL", "NOTALL" or an object type,
     * depending on what is selected. fragmentInteractionListenerSetting is called from the OK of
     * the "nothing selected" dialog.
     */
    public interface OnHideShowListener {
        void onHideShowInteraction(String showObjName);

        void fragmentInteractionListenerSetting();
    }

    /**
     * The host must pass the OnFragmentInteractionListener check or attaching throws; it is then
     * held as OnHideShowListener until onDetach.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnHideShowListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Retaining the instance keeps this fragment's fields through configuration changes while its
     * view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        ApplicationLogs.appendLogInFile(DrawerActivity.class.toString(),
                "onCreate()");

    }

    /**
     * Wires and fills the five cluster managers. Camera idle events go to each of them so they
     * recluster on zoom. Each map listener setter replaces the last one, so after this method
     * marker clicks go to the MarkerManager shared by all managers; onMapReady and
     * plotMarkersOnMap install markerClickListener instead. Items are then added and each manager
     * clusters.
     */
    private void setUpClusterer() {
        gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mVehicleClusterManager.onCameraIdle();
                mLocationClusterManager.onCameraIdle();
                mWorkerClusterManager.onCameraIdle();
                mPulsedAssetClusterManager.onCameraIdle();
                mScannedAssetClusterManager.onCameraIdle();
            }
        });

        gMap.setOnInfoWindowClickListener(markerManager);
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        gMap.setOnMarkerClickListener(mVehicleClusterManager.getMarkerManager());
        gMap.setOnMarkerClickListener(mLocationClusterManager.getMarkerManager());
        gMap.setOnMarkerClickListener(mWorkerClusterManager.getMarkerManager());
        gMap.setOnMarkerClickListener(mPulsedAssetClusterManager.getMarkerManager());
        gMap.setOnMarkerClickListener(mScannedAssetClusterManager.getMarkerManager());

        mVehicleClusterManager.setOnClusterItemClickListener(onClusterItemClickListener);
        mLocationClusterManager.setOnClusterItemClickListener(onClusterItemClickListener);
        mWorkerClusterManager.setOnClusterItemClickListener(onClusterItemClickListener);
        mPulsedAssetClusterManager.setOnClusterItemClickListener(onClusterItemClickListener);
        mScannedAssetClusterManager.setOnClusterItemClickListener(onClusterItemClickListener);

        mVehicleClusterManager.setOnClusterClickListener(onClusterClickListener);
        mLocationClusterManager.setOnClusterClickListener(onClusterClickListener);
        mWorkerClusterManager.setOnClusterClickListener(onClusterClickListener);
        mPulsedAssetClusterManager.setOnClusterClickListener(onClusterClickListener);
        mScannedAssetClusterManager.setOnClusterClickListener(onClusterClickListener);
        // Add cluster items (markers) to the cluster manager.
        addItems();
        mVehicleClusterManager.cluster();
        mLocationClusterManager.cluster();
        mWorkerClusterManager.cluster();
        mPulsedAssetClusterManager.cluster();
        mScannedAssetClusterManager.cluster();
    }

    /**
     * Plain marker tap: closes the layer panel, syncs the spinners on the UI thread when something
     * is selected, stores the position and checks street view. Returning false keeps the map's
     * default of centring the marker and opening its info window.
     */
    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            if (marker != null) {
                if (isLayerLayoutShowing) {
                    linearLayoutLayerMap.setVisibility(View.GONE);
                    currentLocationAction.setVisibility(View.VISIBLE);
                    directionLocationAction.setVisibility(View.VISIBLE);
                    layerMap.setVisibility(View.VISIBLE);
                    settingLayerMap.setVisibility(View.VISIBLE);
                    targetButton.setVisibility(View.VISIBLE);
                    directionCompass.setVisibility(View.VISIBLE);
                    isLayerLayoutShowing = false;
                }
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Global.GLOBAL_SELECTED_ITEM != null) {
                            resetSpinners(marker);
                        }
                    }
                });
                markerLatLong = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                if (markerLatLong != null) {
                    callStreetView(marker);
                }
            }
            return false;
        }
    };

    /**
     * Global.checkStreetViewMarker decides the path: "WEB" asks the street view metadata service,
     * "YES" loads the thumbnail at once, and anything else hides it.
     */
    void callStreetView(Marker marker) {
        String isStreetViewAvailable = Global.checkStreetViewMarker(marker);
        if (isStreetViewAvailable.equalsIgnoreCase("WEB")) {
            callStreetViewImage(marker);
        } else if (isStreetViewAvailable.equalsIgnoreCase("YES")) {
            showStreetViewImageView(marker);
            imgStreetView.setVisibility(View.VISIBLE);
        } else {
            imgStreetView.setVisibility(View.GONE);
        }
    }

    /**
     * Tap on a single cluster item: the title's type chooses the cluster manager whose rendered
     * markers are searched for the same name and type. Returning true stops the default handling.
     */
    ClusterManager.OnClusterItemClickListener<CustomClusterItem> onClusterItemClickListener = new ClusterManager.OnClusterItemClickListener<CustomClusterItem>() {
        @Override
        public boolean onClusterItemClick(CustomClusterItem item) {
            String[] title = item.getTitle().split("!S!");
            String titleSelected = title[1];
            String titleName = title[0];
            if (titleSelected.equalsIgnoreCase(Global.VEHICLE)) {
                Collection<Marker> markerCollection = mVehicleClusterManager.getMarkerCollection().getMarkers();
                showInfoWindow(markerCollection, titleSelected, titleName);
            } else if (titleSelected.equalsIgnoreCase(Global.LOCATION)) {
                Collection<Marker> markerCollection = mLocationClusterManager.getMarkerCollection().getMarkers();
                showInfoWindow(markerCollection, titleSelected, titleName);
            } else if (titleSelected.equalsIgnoreCase(Global.WORKER)) {
                Collection<Marker> markerCollection = mWorkerClusterManager.getMarkerCollection().getMarkers();
                showInfoWindow(markerCollection, titleSelected, titleName);
            } else if (titleSelected.equalsIgnoreCase(Global.PULSED_ASSET)) {
                Collection<Marker> markerCollection = mPulsedAssetClusterManager.getMarkerCollection().getMarkers();
                showInfoWindow(markerCollection, titleSelected, titleName);
            } else if (titleSelected.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                Collection<Marker> markerCollection = mScannedAssetClusterManager.getMarkerCollection().getMarkers();
                showInfoWindow(markerCollection, titleSelected, titleName);
            }
            return true;
        }

    };

    /**
     * Tap on a cluster bubble zooms to fit its items with 100 px padding; returning true stops the
     * default handling.
     */
    ClusterManager.OnClusterClickListener<CustomClusterItem> onClusterClickListener = new ClusterManager.OnClusterClickListener<CustomClusterItem>() {
        @Override
        public boolean onClusterClick(Cluster<CustomClusterItem> customClusterItemCluster) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (CustomClusterItem item : customClusterItemCluster.getItems()) {
                builder.include(item.getPosition());
            }
            final LatLngBounds bounds = builder.build();
            try {
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Finds the first rendered marker with the given name and type. When something is selected, it
     * syncs the spinners, stores the position, checks street view and opens the window; the search
     * stops at the first match either way.
     */
    private void showInfoWindow(Collection<Marker> markerCollection, String titleSelected, String titleName) {
        for (Marker marker : markerCollection) {
            String[] titleCluster = marker.getTitle().split("!S!");
            if (titleSelected.equalsIgnoreCase(titleCluster[1]) && titleName.equalsIgnoreCase(titleCluster[0])) {
                if (Global.GLOBAL_SELECTED_ITEM != null) {
                    resetSpinners(marker);
                    markerLatLong = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    if (markerLatLong != null) {
                        callStreetView(marker);
                    }
                    marker.showInfoWindow();
                }
                break;
            }
        }
    }

    /**
     * Fills the cluster managers. For each available type, it takes the list under the lower-cased
     * name and adds an item for every object that is both plotted and shown, but only when that
     * type is checked in the cluster filter. The item title uses the object's name, not the
     * display name used by setMarkerOnMap. Every listed type needs an entry in
     * Global.mapObjVehicleHashMap.
     */
    private void addItems() {
        List<String> list = Global.getAvlNameSpinnerList(Global.avlCustomObjectList);
        for (String avlName : list) {
            ArrayList<MapObjectVehicle> listVehicle = new ArrayList<>();
            listVehicle = Global.mapObjVehicleHashMap.get(avlName.toLowerCase());
            for (MapObjectVehicle vehicle : listVehicle) {
                iconDrawable = Global.setIconDrawable(vehicle, me);
                if (vehicle.isPlotMarker() && vehicle.isShowing()) {
                    CustomClusterItem item = new CustomClusterItem(Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude()), (vehicle.getName() + "!S!" + vehicle.getCurrentIcon() + "!S!" + vehicle.isPlotMarker()), vehicle.getTextToDisplay(), BitmapDescriptorFactory.fromResource(iconDrawable), vehicle.isPlotMarker());
                    for (int i = 0; i < Global.CLUSTER_FILTER_LIST.size(); i++) {
                        if (avlName.equalsIgnoreCase(Global.VEHICLE) && Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.VEHICLE)) {
                            if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                mVehicleClusterManager.addItem(item);
                            }
                        } else if (avlName.equalsIgnoreCase(Global.LOCATION) && Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.LOCATION)) {
                            if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                mLocationClusterManager.addItem(item);
                            }
                        } else if (avlName.equalsIgnoreCase(Global.WORKER) && Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.WORKER)) {
                            if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                mWorkerClusterManager.addItem(item);
                            }
                        } else if (avlName.equalsIgnoreCase(Global.PULSED_ASSET) && Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.PULSED_ASSET)) {
                            if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                mPulsedAssetClusterManager.addItem(item);
                            }
                        } else if (avlName.equalsIgnoreCase(Global.SCANNED_ASSET) && Global.CLUSTER_FILTER_LIST.get(i).getClusterName().equalsIgnoreCase(Global.SCANNED_ASSET)) {
                            if (Global.CLUSTER_FILTER_LIST.get(i).isChecked()) {
                                mScannedAssetClusterManager.addItem(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a street view still of the marker position into imgStreetView with Glide, larger on
     * tablets than on phones.
     */
    public void showStreetViewImageView(Marker marker) {
        if (Global.isTAB) {
            Glide.with(me).load("https://maps.googleapis.com/maps/api/streetview?size=120x100&location=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&fov=90&heading=235&pitch=10" + Global.STREETVIEW_API_KEY).into(imgStreetView);
        } else {
            Glide.with(me).load("https://maps.googleapis.com/maps/api/streetview?size=100x90&location=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&fov=90&heading=235&pitch=10" + Global.STREETVIEW_API_KEY).into(imgStreetView);
        }
    }

    /**
     * Asks the street view metadata service whether imagery exists at the marker. Volley delivers
     * the reply on the main thread; views are touched only while the fragment is still added, and
     * an "OK" status shows the thumbnail.
     */
    public void callStreetViewImage(Marker marker) {
        String URL = "https://maps.googleapis.com/maps/api/streetview/metadata?size=400x400&location=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&fov=90&heading=235&pitch=10" + Global.STREETVIEW_API_KEY;
        // One request queue serves every marker check of this map.
        if (streetViewQueue == null) {
            streetViewQueue = Volley.newRequestQueue(me);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        StreetViewMarkerDTO streetViewMarker = new StreetViewMarkerDTO();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (getActivity() != null && isAdded()) {
                                if (status.equalsIgnoreCase("OK")) {
                                    showStreetViewImageView(marker);
                                    imgStreetView.setVisibility(View.VISIBLE);
                                    streetViewMarker.setMarkerStreetView(marker);
                                    streetViewMarker.setStreetViewExist(true);
                                } else {
                                    imgStreetView.setVisibility(View.GONE);
                                    streetViewMarker.setMarkerStreetView(marker);
                                    streetViewMarker.setStreetViewExist(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayStoreException ase) {
                            ase.printStackTrace();
                        }
                        // The result is recorded even when parsing failed or the fragment was
                        // gone; in that case the entry has no marker set.
                        Global.streetViewMarkerList.add(streetViewMarker);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error is only printed, and the thumbnail keeps its current visibility.
                System.out.println("" + error.toString());
            }
        }
        );
        streetViewQueue.add(stringRequest);
    }
}
