/*
 * Shows one tracked object's recorded history for a day or a date range on a Google Map, as
 * markers plus a scrollable list, with buttons to step through the records. onCreateView wires the
 * views and requests the map. onMapReady then starts the first load through selectDate, which
 * clears the shared marker lists and runs the DoWork task. DoWork fetches the records over SOAP in
 * the background, and onProgressUpdate adds a point marker for each record and, for non-retail
 * users, a parallel line-mode marker, so index i in both marker lists refers to the same record.
 * histRecord holds the index of the record in focus and is shared by the list, marker clicks and
 * the navigation buttons; the static lists outlive any one instance and are cleared in
 * onDestroyView.
 */
package insight.streeteagle.m.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.StreetViewPanoramaActivity;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapter;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.StreetViewMarkerDTO;
import insight.streeteagle.m.objects.VehicleHistoryDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map to onMapReady,
 * where loading begins.
 */
public class History_Fragment extends Fragment implements OnMapReadyCallback {
	/**
	 * Static, so the last loaded records are shared across instances; onCreateView resets it to
	 * null and DoWork replaces it with the parsed list.
	 */
	private static List<VehicleHistoryDTO> vehHist;
	/**
	 * Resource id of the most recently resolved history icon. setMarkerIconDrawableHistory writes
	 * it, and it is read when a marker or list row is drawn; every caller shares it, so it holds
	 * whatever the last resolved record set.
	 */
	private static int drawable;
	private static final PatternItem DOT = new Dot();
	private static final PatternItem DASH = new Dash(100);
	private static final PatternItem GAP = new Gap(2);
	private static final List<PatternItem> PATTERN_POLYGON_ALPHA = Arrays
			.asList(DOT, DASH);
	private static final int POLYLINE_STROKE_WIDTH_PX = 8;

	private static final int POLYGON_STROKE_WIDTH_PX = 8;

	private static final int PATTERN_DASH_LENGTH_PX = 100;

	private static final int PATTERN_GAP_LENGTH_PX = 2;

	private static final int COLOR_GREEN_ARGB = 0xFF00AD11;

	private static boolean viewIsLoaded = false;
	/**
	 * Point-mode markers, one per published record in arrival order. Both marker lists are cleared
	 * before each load and in onDestroyView.
	 */
	static List<Marker> mapOverlays = new ArrayList<Marker>();
	/**
	 * Line-mode markers, filled in step with mapOverlays for non-retail users so the same index
	 * picks the same record; empty for retail users.
	 */
	static List<Marker> mapOverlaysList = new ArrayList<Marker>();
	static List<LatLng> latLongList = new ArrayList<LatLng>();
	boolean isNewHist = false;
	boolean isHistGood = false;

	/**
	 * Index of the record in focus, shared by the list, marker clicks, the four step buttons and
	 * the info window adapter.
	 */
	static int histRecord = 0;

	/**
	 * True when the line-mode markers and the polyline are shown instead of the point markers; the
	 * fourth menu item toggles it.
	 */
	boolean isShowHistoryLine = false;
	Calendar myCalendar = Calendar.getInstance();
	SimpleDateFormat sdfDate;
	MenuItem changeDate;

	DatePickerDialog.OnDateSetListener date;

	private MyAdapter adapter;

	private ListView tabHistory;
	private TabLayout tabLayout;

	/**
	 * Argument keys read in onCreateView: a true HISTORY_DATE loads yesterday, while the start and
	 * end keys give an explicit range that is sent to the service once.
	 */
	public static String HISTORY_DATE = "date_key";
	public static String START_HISTORY_DATE = "start_date";
	public static String END_HISTORY_DATE = "end_date";
	private ProgressDialog m_ProgressDialog = null;
	// One listener for both providers, so repeated taps do not add listeners; removed with the view.
	private final ILocationListener locationListener = new ILocationListener();
	private RequestQueue streetViewQueue;
	Button btnPlot;
	/**
	 * Set by plotVehicle and cleared in onPostExecute, so repeated plot taps don't start a second
	 * load while one is running.
	 */
	boolean loadingHistory = false;

	/**
	 * Yesterday, as of the moment the view was created; it is used when the fragment is opened in
	 * the history-date mode.
	 */
	private Date tempDate;

	private ImageView imgDefaultType, imgSatelliteType;
	private TextView lblHistoryTimeDate;
	private Boolean historyDateTab = false;
	private ArrayList<MapObjectVehicle> mapOListSpinner = new ArrayList<MapObjectVehicle>();
	private ArrayList<MapObjectVehicle> childvehicleList = new ArrayList<MapObjectVehicle>();
	List<String> availableObject;
	private CustomChildSpinnerAdapter customSpinnerAdapter;
	private CustomParentSpinnerAdapter customParentSpinnerAdapter;
	private AppCompatActivity me;
	private AppCompatSpinner childVehicleSpinner, parentVehSpinner, drawerParentSpinner;
	private SearchableSpinner drawerChildSpinner;
	/**
	 * Stays 0 until the child spinner's first selection event has been handled; see
	 * childSpinnerListener.
	 */
	private int checkGloble = 0;
	private String scrollPostionName = "";
	private String iconType = "";
	private TextView titleLocation, history_title;
	private ImageView locationIcon, streetViewEnable, chkLocation;
	private LinearLayout historyLayerLayout;
	private String startDate = "", endDate = "";
	private Date selectedDate;
	private FloatingActionButton btnCurrentLocation, btnDirectionLocation,
			btnLayerLocation;
	private boolean isRetailUser = false;
	private Bitmap bitmap;

	/**
	 * Stores only the HISTORY_DATE flag; the range keys are left unset, so startDate and endDate
	 * read back as null, which TextUtils.isEmpty treats as empty.
	 */
	public static History_Fragment newInstance(boolean isHistory) {
		History_Fragment fragment = new History_Fragment();
		Bundle args = new Bundle();
		args.putBoolean(HISTORY_DATE, isHistory);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Builds the screen: reads the arguments, takes over views owned by DrawerActivity, fills the
	 * parent spinner, attaches every click listener and requests the map; loading history waits
	 * for onMapReady. Everything after the arguments runs inside one try block, so a failure part
	 * way through leaves the later listeners unattached and is only printed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.history_frag, container, false);
		ApplicationLogs.appendLogInFile(History_Fragment.class.toString(),
				"onCreate()");

		// Retained, so instance fields such as myCalendar, startDate and endDate survive an
		// activity recreation while the views are rebuilt.
		setRetainInstance(true);
		me = (AppCompatActivity) getActivity();
		tabLayout = v.findViewById(R.id.tabLayout_hist_frag);
		tabHistory = v.findViewById(R.id.VehList_history);
		streetViewEnable = v.findViewById(R.id.streetViewEnable);
		// Date text for the menu title and the time label, as month/day/year in US form.
		sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		lblHistoryTimeDate = v.findViewById(R.id.lbl_history_time);
		// One day back from now gives yesterday's date for the history-date mode.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		tempDate = cal.getTime();

		if (getArguments() != null) {
			historyDateTab = getArguments().getBoolean(HISTORY_DATE);
			startDate = getArguments().getString(START_HISTORY_DATE);
			endDate = getArguments().getString(END_HISTORY_DATE);
		}
		if (Global.userInfo.getIsRetail()) {
			isRetailUser = true;

		}

		if (tabLayout != null) {
			tabLayout.addOnTabSelectedListener(onTabClickListener);
		}

		try {
			// Snapshot of every map object. childSpinnerListener searches it to find the chosen
			// object by icon type and name.
			for (MapObjectVehicle mapObjectVehicle : Global.mapAllMapObjectArrayList) {
				childvehicleList.add(mapObjectVehicle);
			}
			history_title = ((DrawerActivity) me).history_title;
			history_title.setVisibility(View.VISIBLE);
			history_title.setText("History");
			btnPlot = v.findViewById(R.id.plotVehHistory);
			btnCurrentLocation = v
					.findViewById(R.id.current_location_action);
			btnDirectionLocation = v
					.findViewById(R.id.direction_location_action);
			parentVehSpinner = v.findViewById(R.id.spinner_nav_available_obj_history);
			childVehicleSpinner = v.findViewById(R.id.spinner_nav_history);
			drawerParentSpinner =((DrawerActivity) me).navAvailableObjSpinner;
			drawerChildSpinner = ((DrawerActivity) me).navSpinner;
			// The drawer's own spinners and action buttons are hidden while this screen shows its
			// own.
			drawerParentSpinner.setVisibility(View.GONE);
			drawerChildSpinner.setVisibility(View.GONE);
			((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
			((DrawerActivity) me).navProgress.setVisibility(View.GONE);
			((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
			((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
			// Static records from an earlier instance are dropped. gMap stays null until
			// onMapReady, so handlers that check it do nothing before then.
			vehHist = null;
			gMap = null;
			if (me.getSupportActionBar() != null) {
				me.getSupportActionBar().setTitle("");
			}
			availableObject = Global.getAvlNameSpinnerListWithoutLocation(Global.avlCustomObjectList);
			customParentSpinnerAdapter = new CustomParentSpinnerAdapter(me,
					availableObject, true);
			parentVehSpinner.setAdapter(customParentSpinnerAdapter);
			// Preselects the parent spinner row whose name matches the selected object's icon
			// type, ignoring case. If several rows match, the last one wins because the loop
			// doesn't break. The listener is attached only when an object is selected.
			if (Global.GLOBAL_SELECTED_ITEM != null) {
				for (int i = 0; i < availableObject.size(); i++) {
					if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM
							.getCurrentIcon())) {
						if (availableObject.get(i).equalsIgnoreCase(
								Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
							parentVehSpinner.setSelection(i);
							scrollPostionName = Global.GLOBAL_SELECTED_ITEM
									.getName();
						}
					}
				}
				customParentSpinnerAdapter.notifyDataSetChanged();
				parentVehSpinner
						.setOnItemSelectedListener(parentSpinnerListener);
			}

			me.getSupportActionBar().setTitle("History");

			// Opens the panorama at the position saved by the last marker click or list pick.
			streetViewEnable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(@NonNull View v) {
					Intent intent = new Intent(History_Fragment.this
							.getActivity(), StreetViewPanoramaActivity.class);

					intent.putExtra("lat", latForSteetView);
					intent.putExtra("long", longForSteetView);
					startActivity(intent);
				}
			});

			// Picking a row focuses the matching marker in whichever set is visible and saves its
			// position for street view. It then hides the list and moves the tab indicator back to
			// the map tab.
			tabHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (vehHist.size() > position) {
						histRecord = position;
						if (mapOverlays != null) {
							if (mapOverlays.size() > histRecord) {
								Marker m;
								if (isShowHistoryLine) {
									m = mapOverlaysList.get(histRecord);
									latForSteetView = m.getPosition().latitude;
									longForSteetView = m.getPosition().longitude;
									m.showInfoWindow();
								} else {
									m = mapOverlays.get(histRecord);
									latForSteetView = m.getPosition().latitude;
									longForSteetView = m.getPosition().longitude;
									m.showInfoWindow();
								}
							}
							if (tabLayout != null) {

								tabHistory.setVisibility(View.GONE);
								// setScrollPosition only moves the indicator; it doesn't fire
								// onTabSelected, so the buttons that tab would restore keep their
								// state.
								tabLayout.setScrollPosition(0, 0, false);

							}
						}

					}
				}
			});
			tabHistory.setFastScrollEnabled(true);
			tabHistory.setScrollingCacheEnabled(false);
			// A picked date switches off the yesterday mode and reloads through updateLabel, which
			// calls selectDate(true).
			date = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					historyDateTab = false;
					myCalendar = Calendar.getInstance();
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateLabel();
				}
			};
			View btnBack = v.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mapOverlays != null) {
						// Example with five markers: at index 0, Back computes max(-1, 0) = 0 and
						// shows the first record again.
						histRecord = Math.max(histRecord - 1, 0);
						// Both buttons keep histRecord within the records, so record 0 can be
						// shown and presses past either end stay on the first or last record.
						if (mapOverlays.size() > histRecord && histRecord >= 0) {
							// The list follows the step only while it is showing.
							if (tabHistory.getVisibility() == View.VISIBLE) {
								tabHistory.setSelection(histRecord);
							}

							// Shows the info window from the marker set that is currently visible;
							// both sets use the same index.
							if (isShowHistoryLine) {
								mapOverlaysList.get(histRecord).showInfoWindow();
							} else {
								mapOverlays.get(histRecord).showInfoWindow();
							}
						}
					} else {
						histRecord++;
					}

				}
			});

			View btnNext = v.findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mapOverlays != null) {
						// With five markers at index 4, Next computes min(5, 4) = 4 and shows the
						// last record again. With no markers it computes min(1, -1) = -1, the
						// bounds check fails and nothing is shown.
						histRecord = Math.min(histRecord + 1, mapOverlays.size() - 1);
						if (mapOverlays.size() > histRecord && histRecord >= 0) {
							if (tabHistory.getVisibility() == View.VISIBLE) {
								tabHistory.setSelection(histRecord);
							}

							if (isShowHistoryLine) {
								mapOverlaysList.get(histRecord).showInfoWindow();
							} else {

								mapOverlays.get(histRecord).showInfoWindow();
							}
						}
					} else {
						histRecord--;
					}

				}
			});

			View btnStartHist = v.findViewById(R.id.btnStartHist);
			// Jumps to the first record; does nothing when there are no markers.
			btnStartHist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mapOverlays != null && mapOverlays.size() > 0) {
						histRecord = 0;
						if (tabHistory.getVisibility() == View.VISIBLE) {

							tabHistory.setSelection(histRecord);

						}

						if (isShowHistoryLine) {
							mapOverlaysList.get(histRecord).showInfoWindow();
						} else {

							mapOverlays.get(histRecord).showInfoWindow();
						}

					}

				}
			});

			View btnEndHist = v.findViewById(R.id.btnEndHist);
			// Jumps to the last record, at index size minus one; does nothing when there are no
			// markers.
			btnEndHist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mapOverlays != null && mapOverlays.size() > 0) {
						histRecord = mapOverlays.size() - 1;
						if (tabHistory.getVisibility() == View.VISIBLE) {

							tabHistory.setSelection(histRecord);

						}

						if (isShowHistoryLine) {
							mapOverlaysList.get(histRecord).showInfoWindow();
						} else {
							mapOverlays.get(histRecord).showInfoWindow();
						}
					}

				}
			});
			btnLayerLocation = v.findViewById(R.id.layer_icon_history);
			historyLayerLayout = v.findViewById(R.id.history_layer_setting);
			locationIcon = v.findViewById(R.id.img_container);
			titleLocation = v.findViewById(R.id.title_container);
			chkLocation = v.findViewById(R.id.chk_location_layer);
			imgDefaultType = v.findViewById(R.id.imgDefaultType);
			imgSatelliteType = v.findViewById(R.id.imgSatelliteType);
			// Restores whether the location markers start visible; the checkbox icon mirrors the
			// saved flag.
			isLocationOn = Global.mApplication.myPrefs().getBoolean(
					"LOCATION_MODE", false);

			if (isLocationOn) {
				chkLocation.setImageResource(R.drawable.icon_checkbox_marked);
			} else {
				chkLocation.setImageResource(R.drawable.icon_checkbox_blank);
			}
			historyLayerLayout.setVisibility(View.GONE);
			// Each of these views is routed by view id through the shared btnClick switch.
			btnPlot.setOnClickListener(btnClick);
			btnCurrentLocation.setOnClickListener(btnClick);
			btnDirectionLocation.setOnClickListener(btnClick);
			chkLocation.setOnClickListener(btnClick);
			imgDefaultType.setOnClickListener(btnClick);
			imgSatelliteType.setOnClickListener(btnClick);
			btnLayerLocation.setOnClickListener(btnClick);
			// The map lives in a child fragment. An existing one is reused so that a rebuilt view
			// doesn't add a second map.
			final FragmentManager childFragmentManager = getChildFragmentManager();
			SupportMapFragment mapFragment = (SupportMapFragment) childFragmentManager
					.findFragmentById(R.id.histmap);
			if (mapFragment == null || !mapFragment.isAdded()) {
				mapFragment = SupportMapFragment.newInstance();
				childFragmentManager.beginTransaction().replace(R.id.histmap, mapFragment).commit();
			}

			// Loading starts only from onMapReady, after gMap has been set.
			mapFragment.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}


	/**
	 * Handles the floating map buttons, the plot button and the layer panel, switching on the view
	 * id.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(@NonNull View v) {

			switch (v.getId()) {
				case R.id.direction_location_action:

					// Opens the Google Maps app at the last clicked marker, or at the camera
					// centre when no marker has been clicked. The intent is sent only when that
					// app can resolve it.
					if (gMap != null) {
						Intent callCenterCamera;
						if (markerLatLong != null) {
							double centerLat = markerLatLong.latitude;
							double centerLong = markerLatLong.longitude;
							Uri gmmIntentUri = callCenterCameraPosition(
									centerLat, centerLong);
							callCenterCamera = new Intent(Intent.ACTION_VIEW,
									gmmIntentUri);
						} else {
							double centerLat = gMap.getCameraPosition().target.latitude;
							double centerLong = gMap.getCameraPosition().target.longitude;
							Uri gmmIntentUri = callCenterCameraPosition(
									centerLat, centerLong);
							callCenterCamera = new Intent(Intent.ACTION_VIEW,
									gmmIntentUri);
						}

						callCenterCamera.setPackage("com.google.android.apps.maps");
						if (callCenterCamera
								.resolveActivity(me.getPackageManager()) != null) {
							startActivity(callCenterCamera);
						}
					}

					break;
				// Plotting needs a selected object; without one the tap is ignored.
				case R.id.plotVehHistory:
					if (Global.GLOBAL_SELECTED_ITEM != null) {
						plotVehicle();
					}
					break;
				// Needs fine or coarse location permission; without either it returns without
				// asking. Updates from both providers go to the shared listener with a 1000 ms
				// minimum interval and a 10 m minimum distance, and the last known network fix is
				// tried before the GPS one.
				case R.id.current_location_action:
					LocationManager mlocManager = (LocationManager) me
							.getSystemService(Context.LOCATION_SERVICE);
					if (ActivityCompat.checkSelfPermission(me,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ActivityCompat
									.checkSelfPermission(
											me,
											Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					mlocManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1000, 10,
							locationListener);
					mlocManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 10,
							locationListener);
					Location loc = mlocManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// The toast appears whenever there is no network fix, even if a GPS fix is
					// then found.
					if (loc == null) {
						loc = mlocManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						Toast.makeText(
								me,
								"Trying to obtain GPS coordinates. Make sure you have location services on.",
								Toast.LENGTH_SHORT).show();
					}
					if (loc != null) {

						LatLng latLong = new LatLng(loc.getLatitude(),
								loc.getLongitude());
						// Zooms to five levels below the map's maximum zoom.
						CameraUpdate location = CameraUpdateFactory
								.newLatLngZoom(latLong, gMap.getMaxZoomLevel() - 5);
						// The address stays empty if geocoding throws.
						String address = "";
						try {
							address = Global.addGeocodeAddress(
									loc.getLatitude(), loc.getLongitude());
						} catch (IOException e) {
							e.printStackTrace();
						}
						gMap.addMarker(new MarkerOptions()
								.position(latLong)
								.title("Current Location")
								.snippet(address)
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
						gMap.moveCamera(location);

					}
					break;
				// Toggles the location markers, applies the change to those already on the map and
				// saves the choice under LOCATION_MODE.
				case R.id.chk_location_layer:
					if (!isLocationOn) {
						chkLocation
								.setImageResource(R.drawable.icon_checkbox_marked);
						isLocationOn = true;
					} else {
						chkLocation
								.setImageResource(R.drawable.icon_checkbox_blank);
						isLocationOn = false;
					}
					plotHistoryMarkerOnMap(isLocationOn);

					me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
							.edit().putBoolean("LOCATION_MODE", isLocationOn).apply();
					break;
				// The map type choice is saved under mapType, which onMapReady reads as true for
				// hybrid.
				case R.id.imgDefaultType:

					gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
							.edit().putBoolean("mapType", false).apply();
					break;
				case R.id.imgSatelliteType:

					gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
							.edit().putBoolean("mapType", true).apply();
					break;

				// Opens the layer panel and hides the floating buttons; a tap on the map brings
				// them back.
				case R.id.layer_icon_history:
					if (historyLayerLayout != null) {
						historyLayerLayout.setVisibility(View.VISIBLE);
						btnLayerLocation.setVisibility(View.GONE);
						btnCurrentLocation.setVisibility(View.GONE);
						btnDirectionLocation.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Whether location markers are visible; setHistoryLocation reads it when it adds them.
	 */
	private boolean isLocationOn = false;

	/**
	 * Builds a geo URI with the current zoom. For 1.5 and 2.5 at zoom 12.0 it gives
	 * geo:1.5,2.5?z=12.0&q=1.5,2.5(Selected Location). It reads gMap, so the map must be ready.
	 */
	private Uri callCenterCameraPosition(double centerLat, double centerLong) {
		Uri gmmIntentUri = Uri.parse("geo:" + centerLat + "," + centerLong
				+ "?z=" + gMap.getCameraPosition().zoom + "&q=" + centerLat
				+ "," + centerLong + "(Selected Location)");
		return gmmIntentUri;
	}

	/**
	 * Tab 0 shows the map with its buttons. Any other tab shows the record list, rebuilt from
	 * vehHist each time and scrolled to histRecord when that is past the first row.
	 */
	TabLayout.OnTabSelectedListener onTabClickListener = new TabLayout.OnTabSelectedListener() {

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			if (tab.getPosition() == 0) {
				tabHistory.setVisibility(View.GONE);
				btnLayerLocation.setVisibility(View.VISIBLE);
				btnDirectionLocation.setVisibility(View.VISIBLE);
				btnCurrentLocation.setVisibility(View.VISIBLE);
			} else {
				tabHistory.setVisibility(View.VISIBLE);
				btnLayerLocation.setVisibility(View.GONE);
				historyLayerLayout.setVisibility(View.GONE);
				btnDirectionLocation.setVisibility(View.VISIBLE);
				btnCurrentLocation.setVisibility(View.VISIBLE);
				if (vehHist != null) {
					if (vehHist.size() > 0) {
						adapter = new MyAdapter(me, R.layout.status_row,
								vehHist);
						tabHistory.setAdapter(adapter);
						if (histRecord > 0) {
							tabHistory.smoothScrollToPosition(histRecord);
							tabHistory.setSelection(histRecord);
						}
					}
				}
			}

		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
			// Reselecting a tab behaves like selecting it, except that the floating buttons and
			// the layer panel keep their state.
			if (tab.getPosition() == 0) {
				tabHistory.setVisibility(View.GONE);
			} else {
				tabHistory.setVisibility(View.VISIBLE);
				if (vehHist != null) {
					if (vehHist.size() > 0) {
						adapter = new MyAdapter(me, R.layout.status_row,
								vehHist);
						tabHistory.setAdapter(adapter);
						if (histRecord > 0) {
							tabHistory.smoothScrollToPosition(histRecord);
							tabHistory.setSelection(histRecord);
						}
					}
				}
			}

		}
	};

	/**
	 * Turns the chosen object type into the child spinner's contents: the lower-cased type name is
	 * the key into Global.mapObjVehicleHashMap, and only objects marked as showing are kept. A
	 * type with no objects leaves the child spinner unchanged.
	 */
	AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (Global.mapObjVehicleHashMap != null) {
				String objectType = Global.getAvlNameSpinnerListWithoutLocation(Global.avlCustomObjectList)
						.get(position).toLowerCase();
				ArrayList<MapObjectVehicle> typeList = Global.mapObjVehicleHashMap.get(objectType);
				ArrayList<MapObjectVehicle> showingList = new ArrayList<MapObjectVehicle>();
				if (typeList != null && typeList.size() > 0) {
					for (MapObjectVehicle mapObjectVehicle : typeList) {
						if (mapObjectVehicle.isShowing()) {
							showingList.add(mapObjectVehicle);
						}
					}
					mapOListSpinner = new ArrayList<MapObjectVehicle>();
					mapOListSpinner.addAll(showingList);
					customSpinnerAdapter = new CustomChildSpinnerAdapter(me,
							showingList);
					childVehicleSpinner.setAdapter(customSpinnerAdapter);
					// Preselects the globally selected object by name, ignoring case; the child
					// listener is attached after this selection is made.
					for (int i = 0; i < showingList.size(); i++) {
						if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName())
								&& showingList.get(i).getName().equalsIgnoreCase(
										Global.GLOBAL_SELECTED_ITEM.getName())) {
							childVehicleSpinner.setSelection(i);
							break;
						}
					}
					childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);
					customSpinnerAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// the first selection comes from setting up the spinner, later ones from the user
			if (checkGloble == 1) {
				if (gMap != null) {
					gMap.clear();
				}
				if (vehHist != null && vehHist.size() > 0) {
					vehHist.clear();
					if (adapter != null) {
						adapter.updateItemList(vehHist);
					}
				}
				streetViewEnable.setVisibility(View.GONE);
				// The chosen row's name and icon type become the search keys for the loop below.
				scrollPostionName = mapOListSpinner.get(position).getName();
				iconType = mapOListSpinner.get(position).getCurrentIcon();
			}
			// Finds the object in childvehicleList with the same icon type and name and makes it
			// the global selection. checkGloble is set inside the loop, so it becomes 1 only when
			// the list has entries. The historical line menu item stays visible only for vehicles.
			for (int i = 0; i < childvehicleList.size(); i++) {
				checkGloble = 1;
				MapObjectVehicle mapObjectVehicle = childvehicleList.get(i);
				String name = mapObjectVehicle.getName();
				String currentIcon = mapObjectVehicle.getCurrentIcon();
				if (!TextUtils.isEmpty(name)
						&& iconType.equalsIgnoreCase(currentIcon)
						&& scrollPostionName.equalsIgnoreCase(name)) {
					Global.GLOBAL_SELECTED_ITEM = mapObjectVehicle;
					Global.CURRENT_SELECTED_ITEM = iconType;
					if (Global.GLOBAL_SELECTED_ITEM != null
							&& Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE)) {
						showHistorical.setVisible(true);
					} else {
						showHistorical.setVisible(false);
					}
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Registers for the options menu so that onCreateOptionsMenu can wire the date, map type, show
	 * all and line toggle items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Each time the fragment becomes visible, it refreshes the menu and reloads history for
	 * myCalendar's date through updateLabel. me is null until onCreateView, so an earlier call
	 * does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (me != null) {
				me.invalidateOptionsMenu();
				updateLabel();
				setHasOptionsMenu(true);
				setMenuVisibility(true);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Inflates hist_menu unless the menu already holds four items, then wires the items by
	 * position: 0 is the date picker, 1 the map type, 2 show all and 3 the line toggle. If the
	 * count isn't exactly four afterwards, nothing is wired.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (menu.size() != 4) {
			inflater.inflate(R.menu.hist_menu, menu);
		}
		if (menu.size() == 4) {
			changeDate = menu.getItem(0);
			changeDate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						DatePickerDialog d = new DatePickerDialog(me, date,
								myCalendar.get(Calendar.YEAR), myCalendar
								.get(Calendar.MONTH), myCalendar
								.get(Calendar.DAY_OF_MONTH));
						// In yesterday mode the picker opens one day before myCalendar's day;
						// otherwise it can't go past today.
						if (historyDateTab) {
							d.getDatePicker().updateDate(
									myCalendar.get(Calendar.YEAR),
									myCalendar.get(Calendar.MONTH),
									myCalendar.get(Calendar.DAY_OF_MONTH) - 1);
						} else {
							d.getDatePicker().setMaxDate(
									System.currentTimeMillis());
						}
						d.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			menu.getItem(1).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								mapTypes();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

			menu.getItem(2).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								showAll();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});
			// Retail users never get the line toggle; the item is hidden.
			showHistorical = menu.getItem(3);
			if (!isRetailUser) {
				showHistorical.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								try {

									// Switching back to points removes the drawn polylines and
									// swaps visibility index by index. For non-retail users both
									// lists have the same length, so index i is valid in each.
									if (isShowHistoryLine) {
										isShowHistoryLine = false;
										showHistorical.setTitle(R.string.historical_line);
										for (Polyline line : polylineArrayList) {
											line.remove();

										}
										for (int i = 0; i < mapOverlaysList.size(); i++) {
											mapOverlaysList.get(i).setVisible(false);
											mapOverlays.get(i).setVisible(true);
										}
									} else {
										// Switching to lines shows the line-mode markers, then
										// draws the polyline through them.
										isShowHistoryLine = true;
										for (int i = 0; i < mapOverlaysList.size(); i++) {
											mapOverlaysList.get(i).setVisible(true);
											mapOverlays.get(i).setVisible(false);
										}

										showHistorical.setTitle(R.string.historical_points);
										if (Global.GLOBAL_SELECTED_ITEM != null && isShowHistoryLine) {
											callPolylineOption();
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}
						});
			} else {
				showHistorical.setVisible(false);
			}

		}
	}

	/**
	 * Releases what this view set up: the static marker lists, the progress dialog, the location
	 * listener, the street view request queue and the map fragment. Failures are printed and
	 * otherwise ignored.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		try {
			if (mapOverlays != null) {
				mapOverlays.clear();
			}
			if (mapOverlaysList != null) {
				mapOverlaysList.clear();
			}
			// The dialog belongs to this view's activity; a retained instance builds a new one
			// for the next activity.
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
			((LocationManager) me.getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationListener);
			if (streetViewQueue != null) {
				streetViewQueue.stop();
				streetViewQueue = null;
			}
			if (me.getSupportActionBar() != null) {
				me.getSupportActionBar().setTitle("");
			}
			Fragment mapFragment = getFragmentManager().findFragmentById(R.id.histmap);
			FragmentTransaction ft = me.getSupportFragmentManager().beginTransaction();
			if(me.getSupportFragmentManager().findFragmentById(R.id.histmap) != null) {
				ft.remove(mapFragment);
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts myCalendar's date on the menu item and the label, then starts a new load for that date.
	 */
	private void updateLabel() {

		if (changeDate != null) {
			changeDate.setTitle(sdfDate.format(myCalendar.getTime()));
		}
		lblHistoryTimeDate.setText(sdfDate.format(myCalendar.getTime())
				+ " 12:00 AM -11:59 PM");
		selectDate(true);

	}

	/**
	 * The picked date, read by DoWork when neither a range nor yesterday mode applies.
	 */
	public Date getDate() {
		return myCalendar.getTime();
	}

	/**
	 * Clears the records and both marker lists, shows the single reusable progress dialog, stores
	 * isNewHist for DoWork and starts the task.
	 */
	public void selectDate(final boolean isNewHist) {


		try {
			if (vehHist != null) {
				vehHist.clear();
			}
			if (streetViewEnable.isEnabled()) {
				streetViewEnable.setVisibility(View.GONE);
			}
			if (mapOverlays != null) {
				mapOverlays.clear();
			}
			if (mapOverlaysList != null) {
				mapOverlaysList.clear();
			}
			if (m_ProgressDialog != null) {
				if (!m_ProgressDialog.isShowing()) {
					m_ProgressDialog.show();
				}
			} else {
				m_ProgressDialog = new ProgressDialog(me);
				m_ProgressDialog.setTitle("Please wait...");
				m_ProgressDialog.setMessage("Loading vehicle history");
				m_ProgressDialog.setCancelable(false);
				m_ProgressDialog.show();
			}

			// DoWork reads this field, not the parameter, when it picks the date.
			this.isNewHist = isNewHist;
			new DoWork(History_Fragment.this).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one history load. The map is cleared on the UI thread, records are fetched and parsed
	 * in the background, each record is published for plotting, and the result is finished on the
	 * UI thread.
	 */
	protected class DoWork extends AsyncTask<String, VehicleHistoryDTO, Boolean> {
		private final History_Fragment fragment;

		public DoWork(History_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			if (gMap != null) {
				gMap.clear();
			}
			// The menu title shows yesterday in yesterday mode, otherwise the picked date.
			if (changeDate != null) {
				if (historyDateTab) {
					changeDate.setTitle(sdfDate.format(tempDate.getTime()));
				} else {
					changeDate.setTitle((sdfDate.format(myCalendar.getTime())));
				}
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Date choice for a new load: yesterday mode wins, then an explicit range, then the
			// picked date. A range is sent only once because the fields are emptied after use. For
			// a load that isn't new, any range is sent and historyDate is set to now.
			if (isNewHist) {
				if (historyDateTab) {
					Global.historyDate = (tempDate);
				} else if (!TextUtils.isEmpty(startDate)
						&& !TextUtils.isEmpty(endDate)) {
					WebService.setStartEndDate(startDate, endDate);
					startDate = "";
					endDate = "";
				} else {

					Global.historyDate = (fragment.getDate());
				}
			} else {
				if (!TextUtils.isEmpty(startDate)
						&& !TextUtils.isEmpty(endDate)) {
					WebService.setStartEndDate(startDate, endDate);
					startDate = "";
					endDate = "";
				}

				Global.historyDate = (new Date());
			}
			try {

				// The query parameters come from the global selection; a null selection throws
				// here and the load ends as not good.
				WebService.setObjectTypeParams(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon());
				WebService.setObjectIdentifierParams(Global.GLOBAL_SELECTED_ITEM.getID());

				Global.writeAnalyticEvent("History", "Generate History", "event", "",
						Global.userInfo.getUsername());

				// The first property holds a status string: either FAIL, or SUCCESS followed by a
				// pipe and a compressed payload. The payload is decompressed, converted and parsed
				// as a list of VehicleHistoryDTO with dates in yyyy-MM-dd'T'HH:mm:ss form.
				SoapObject status_List = WebService
						.InvokeMethod("getSEHistoryList");
				if (status_List != null) {
					if (vehHist == null) {
						vehHist = new ArrayList<>();
					} else {
						vehHist.clear();
					}
					String vehHistResponse = status_List.getProperty(0)
							.toString();
					Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
					if (vehHistResponse.startsWith("FAIL")) {
						isHistGood = false;
					} else if (vehHistResponse.startsWith("SUCCESS")) {

						// Only the part after the first pipe is parsed. A parse error is printed
						// and leaves vehHist as the cleared, empty list.
						String[] split = vehHistResponse.split("[\\|]");
						try {
							String decompressed = Global.decompress(split[1]);
							Type type = new TypeToken<ArrayList<VehicleHistoryDTO>>() {
							}.getType();
							String convertedResultJsonArray = Global.convertedResultJsonArrayHistory(decompressed);
							vehHist = gson.fromJson(convertedResultJsonArray, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						isHistGood = false;
					}
				}
				// Each non-null record is handed to onProgressUpdate, which runs on the UI thread
				// and adds its markers, so the markers keep record order. Any exception makes the
				// result false, including a null vehHist when no response arrived.
				if (vehHist.size() > 0) {

					for (int i = 0; i < vehHist.size(); i++) {
						VehicleHistoryDTO record = vehHist.get(i);
						if (record != null) {
							publishProgress(record);
						}
					}
					isHistGood = true;
				} else {
					isHistGood = false;
				}
			} catch (Exception e) {
				isHistGood = false;
			}
			return isHistGood;
		}

		/**
		 * Adds the record's markers only while the fragment is attached. The point marker uses the
		 * icon resolved for this record, and backticks and <br> tags in the snippet become line
		 * breaks.
		 */
		@Override
		protected void onProgressUpdate(VehicleHistoryDTO... items) {
			super.onProgressUpdate(items);
			if (History_Fragment.this.isAdded()) {
				Marker marker, lineMarker;
				VehicleHistoryDTO vehHist = items[0];
				setMarkerIconDrawableHistory(vehHist);
				LatLng loc = new LatLng(vehHist.getLatitude(), vehHist
						.getLongitude());
				String snippet = "";
				if (!TextUtils.isEmpty(vehHist.getSnippet())) {
					snippet = vehHist.getSnippet().replaceAll("`", "\n")
							.replaceAll("<br>", "\n");
				}
				MarkerOptions mark = new MarkerOptions()
						.position(loc)
						.title(vehHist.getTitle())
						.snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(drawable));
				marker = gMap.addMarker(mark);
				// Non-retail users also get a line-mode marker. Icon numbers 20 and 22 use a
				// centred square, 1 and 2 reuse the record's icon, and any other number uses a
				// flat centred arrow chosen from the heading. Only one marker of the pair is
				// visible, chosen by isShowHistoryLine.
				if (!isRetailUser) {
					if (vehHist.getIconNumber() == 20
							|| vehHist.getIconNumber() == 22) {

						bitmap = Global.getBitmapFromVectorDrawable(me,
								R.drawable.icon_squre);

						mark = new MarkerOptions()
								.position(loc)
								.title(vehHist.getTitle())
								.snippet(snippet)
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
								.anchor(0.5f, 0.5f);
						lineMarker = gMap.addMarker(mark);
					} else if (vehHist.getIconNumber() == 2) {

						lineMarker = gMap.addMarker(new MarkerOptions()
								.position(loc)
								.title(vehHist.getTitle())
								.snippet(snippet)
								.icon(BitmapDescriptorFactory.fromResource(drawable)));

					} else if (vehHist.getIconNumber() == 1) {
						lineMarker = gMap.addMarker(new MarkerOptions()
								.position(loc)
								.title(vehHist.getTitle())
								.snippet(snippet)
								.icon(BitmapDescriptorFactory.fromResource(drawable)));

					} else {

						bitmap = Global.getBitmapFromVectorDrawable(me,
								R.drawable.icon_play);

						mark = new MarkerOptions()
								.position(loc)
								.title(vehHist.getTitle())
								.snippet(snippet)
								.flat(true)
								.icon(BitmapDescriptorFactory.fromBitmap(getDirectionHeadArrow(vehHist.getHeading())))
								.anchor(0.5f, 0.5f);
						lineMarker = gMap.addMarker(mark);
					}
					if (isShowHistoryLine) {
						marker.setVisible(false);
						lineMarker.setVisible(true);
					} else {
						marker.setVisible(true);
						lineMarker.setVisible(false);
					}
					mapOverlays.add(marker);
					mapOverlaysList.add(lineMarker);
				} else {
					marker.setVisible(true);
					mapOverlays.add(marker);
				}

			}

		}

		/**
		 * On success, the last marker is redrawn with the current icon, the polyline list is
		 * recreated and the line drawn if line mode is on for a vehicle, the list adapter is
		 * rebuilt, the camera fits all markers and histRecord goes back to 0. On failure, the list
		 * is emptied, an info dialog is shown and the map is reset to the fixed start view.
		 */
		@Override
		protected void onPostExecute(Boolean isGood) {
			if (History_Fragment.this.isAdded()) {
				if (isHistGood) {
					if (mapOverlays.size() > 0) {
						Marker lastMarker = mapOverlays
								.get(mapOverlays.size() - 1);
						// drawable holds the icon resolved most recently, normally the one for the
						// last published record.
						lastMarker.setIcon(BitmapDescriptorFactory.fromResource(drawable));
						polylineArrayList = new ArrayList<Polyline>();
						if (!isRetailUser) {
							if (isShowHistoryLine && Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE)) {
								callPolylineOption();
							}
						}
					}
					adapter = new MyAdapter(me, R.layout.status_row, vehHist);
					tabHistory.setAdapter(adapter);
					viewIsLoaded = true;

					showAll();
					histRecord = 0;

				} else {
					// An empty list replaces the records so the list tab shows no rows.
					vehHist = new ArrayList<VehicleHistoryDTO>();
					adapter = new MyAdapter(me, R.layout.status_row, vehHist);
					tabHistory.setAdapter(adapter);

					AlertDialog.Builder dlg = new AlertDialog.Builder(me);
					dlg.setTitle("Info");
					dlg.setMessage("No history data for selected date range");
					dlg.setPositiveButton("OK", null);
					dlg.show();
					CameraUpdate center = CameraUpdateFactory
							.newLatLng(new LatLng(38.513788, -99.799805));
					gMap.moveCamera(center);
					gMap.animateCamera(CameraUpdateFactory
							.zoomTo(3.0f));
					gMap.clear();
					viewIsLoaded = true;
					isNewHist = false;
				}
			}
			// Location markers are added after every load, whether or not it succeeded, and then
			// the plot guard and the progress dialog are released.
			setHistoryLocation();
			loadingHistory = false;
			if (m_ProgressDialog != null) {
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Offers the same choice as the layer panel and saves it under the same mapType key.
	 */
	public void mapTypes() {
		String[] choices = {"Satellite Map", "Standard Map"};
		AlertDialog.Builder dlg = new AlertDialog.Builder(me);
		dlg.setTitle("Map Types");
		dlg.setCancelable(true);
		dlg.setItems(choices, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						me.getSharedPreferences("UserPreferences",
								Context.MODE_PRIVATE)
								.edit()
								.putBoolean(
										"mapType",
										true).commit();
						break;
					case 1:
						gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						me.getSharedPreferences("UserPreferences",
								Context.MODE_PRIVATE)
								.edit()
								.putBoolean(
										"mapType",
										false).commit();
						break;
				}
			}
		});
		dlg.show();
	}

	/**
	 * Fits the camera to the markers in the visible set with 80 px padding: point markers for
	 * retail users or in point mode, line-mode markers in line mode. The size check keeps the
	 * bounds builder from being built with no points. Errors are printed.
	 */
	public void showAll() {
		try {
			if (mapOverlays.size() > 0) {
				Marker marker;
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				if (isRetailUser) {
					for (int i = 0; i < mapOverlays.size(); i++) {
						marker = mapOverlays.get(i);
						builder.include(marker.getPosition());
					}
					LatLngBounds bounds = builder.build();
					int padding = 80; // offset from edges of the map in pixels
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					gMap.animateCamera(cu);
				} else {
					if (isShowHistoryLine) {
						for (int i = 0; i < mapOverlaysList.size(); i++) {
							marker = mapOverlaysList.get(i);
							builder.include(marker.getPosition());
						}
						LatLngBounds bounds = builder.build();
						int padding = 80; // offset from edges of the map in pixels
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
						gMap.animateCamera(cu);
					} else {
						for (int i = 0; i < mapOverlays.size(); i++) {
							marker = mapOverlays.get(i);
							builder.include(marker.getPosition());
						}
						LatLngBounds bounds = builder.build();
						int padding = 80; // offset from edges of the map in pixels
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
						gMap.animateCamera(cu);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Null until onMapReady runs; onCreateView resets it.
	 */
	private GoogleMap gMap;

	/**
	 * Turns a record's icon number into the id of a drawable named st_ plus that number, falling
	 * back to the default icon number when the first is 0. Example: icon 0 with default 7 looks up
	 * st_7. getIdentifier returns 0 when no such drawable exists; only a thrown exception falls
	 * back to st_23.
	 */
	private void setMarkerIconDrawableHistory(VehicleHistoryDTO vehHist) {

		// An icon number of 0 falls back to the default icon number. With neither, drawable is
		// left unchanged, so such a record reuses the icon of whichever record was resolved
		// before it.
		if (vehHist.getIconNumber() != 0 || vehHist.getDefaultIconNumber() != 0) {
			int identifier = 0;
			try {
				String icon16x16;
				if (vehHist.getIconNumber() != 0) {
					icon16x16 = "st_" + vehHist.getIconNumber();
				} else {
					icon16x16 = "st_"
							+ vehHist.getDefaultIconNumber();
				}
				identifier = getResources().getIdentifier(
						"insight.streeteagle.m:drawable/" + icon16x16, null, null);
			} catch (Exception e) {
				identifier = getResources().getIdentifier(
						"insight.streeteagle.m:drawable/" + "st_23", null, null);
				e.printStackTrace();
			}
			drawable = identifier;
		}

	}

	/**
	 * The line toggle menu item; null until onCreateOptionsMenu runs.
	 */
	private MenuItem showHistorical;

	/**
	 * Stores the map, applies the saved type and style, sets the fixed start view and registers
	 * the marker, map and info window handlers. It then starts the first load for yesterday, the
	 * range or the picked date.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onMapReady(GoogleMap googleMap) {
		selectedDate = new Date();
		gMap = googleMap;
		if (Global.mApplication.myPrefs().getBoolean("mapType", false)) {
			gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		me.invalidateOptionsMenu();
		showNightModeMap();

		CameraUpdate center = CameraUpdateFactory
				.newLatLng(new LatLng(38.513788, -99.799805));
		gMap.moveCamera(center);
		gMap.animateCamera(CameraUpdateFactory.zoomTo(3.0f));
		gMap.clear();
		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker m) {
				// The clicked marker may belong to either set, and its index becomes histRecord.
				// Returning true consumes the click, so the info window is opened here.
				if (mapOverlays.contains(m)) {
					histRecord = mapOverlays.indexOf(m);
					callMapOverlays(histRecord, m);
				} else if (mapOverlaysList.contains(m)) {
					histRecord = mapOverlaysList.indexOf(m);
					callMapOverlays(histRecord, m);
				}
				m.showInfoWindow();
				if (histRecord > 0) {
					tabHistory.smoothScrollToPosition(histRecord);
				}
				// Saved for the directions button; the street view check follows.
				markerLatLong = m.getPosition();
				callStreetView(m);
				return true;
			}
		});
		// A tap on the map closes the layer panel and brings back the buttons. On phones the layer
		// button stays hidden while the list is shown.
		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				historyLayerLayout.setVisibility(View.GONE);
				btnLayerLocation.setVisibility(View.VISIBLE);
				btnCurrentLocation.setVisibility(View.VISIBLE);
				btnDirectionLocation.setVisibility(View.VISIBLE);
				if (tabHistory.isShown()) {
					if (Global.isTAB) {
						btnLayerLocation.setVisibility(View.VISIBLE);
					} else {

						btnLayerLocation.setVisibility(View.GONE);
					}
				} else {
					btnLayerLocation.setVisibility(View.VISIBLE);
				}

			}
		});
		// getInfoWindow returns null, so the default frame is kept and filled from getInfoContents
		// with the title and snippet. Opening a point marker's window also moves histRecord and
		// the list to that record.
		gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker m) {
				View v = me.getLayoutInflater().inflate(
						R.layout.info_window, null);
				TextView title = v
						.findViewById(R.id.infoTitle);
				TextView snippet = v
						.findViewById(R.id.infoSnippet);
				title.setText(m.getTitle());
				snippet.setText(m.getSnippet());
				if (mapOverlays.contains(m)) {
					histRecord = mapOverlays.indexOf(m);
					if (tabHistory.getVisibility() == View.VISIBLE) {
						if (vehHist.size() > histRecord) {
							tabHistory.setSelection(histRecord);
						}
					}
				}
				return v;
			}
		});
		try {

			// First load: yesterday mode loads as a new load. Otherwise the label shows the picked
			// date or the formatted range, and the load runs with isNewHist false.
			if (historyDateTab) {
				lblHistoryTimeDate.setText(sdfDate.format(tempDate.getTime())
						+ " 12:00 AM -11:59 PM");
				selectDate(true);
			} else {
				if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
					lblHistoryTimeDate.setText(sdfDate.format(myCalendar
							.getTime()) + " 12:00 AM -11:59 PM");
				} else {

					lblHistoryTimeDate.setText(getNewDateFormateHistory(startDate)
							+ " - " + getNewDateFormateHistory(endDate));
				}
				selectDate(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * List rows for the records; each row shows the title, the snippet and the record's icon.
	 */
	private class MyAdapter extends ArrayAdapter<VehicleHistoryDTO> {

		private List<VehicleHistoryDTO> items;
		Context context;

		public MyAdapter(Context context, int textViewResourceId,
						 List<VehicleHistoryDTO> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}


		public void updateItemList(List<VehicleHistoryDTO> list) {
			list.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		@SuppressLint("ViewHolder")
        @NonNull
		@Override
		public View getView(int position, View convertView,
							@NonNull ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag.
			if (v == null) {
				LayoutInflater vi = ((Activity) context)
						.getLayoutInflater();
				v = vi.inflate(R.layout.status_row, null);
				holder = new ViewHolder();
				holder.name = v
						.findViewById(R.id.StatusRow_Name);
				holder.address = v
						.findViewById(R.id.StatusRow_Address);
				holder.date = v
						.findViewById(R.id.StatusRow_Date);
				holder.speed = v
						.findViewById(R.id.StatusRow_Image);
				holder.image = v
						.findViewById(R.id.StatusRow_Img);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			if (items != null) {
				VehicleHistoryDTO vehHist = items.get(position);
				String snippet = vehHist.snippet;
				holder.name.setText(vehHist.title);
				holder.address.setText(snippet);
				holder.date.setVisibility(View.GONE);
				// Resolving the row icon overwrites the shared drawable field.
				setMarkerIconDrawableHistory(vehHist);
				holder.image.setImageDrawable(ContextCompat.getDrawable(context, drawable));
			}
			return v;
		}

		class ViewHolder {
			TextView name;
			TextView address;
			TextView date;
			TextView speed;
			ImageView image;
		}
	}

	/**
	 * Chooses the map style. With auto night mode on, the time range check picks either the raw
	 * style resource or the string style; with it off, the isNightMode flag decides. setMapStyle
	 * returns false when the style can't be parsed, and that is logged.
	 */
	private void showNightModeMap() {
		boolean success = false;
		try {
			if (Global.isAutoNightMode) {
				if (Global.isAutoNightModeRange()) {
					success = gMap
							.setMapStyle(MapStyleOptions.loadRawResourceStyle(
									me, R.raw.style_json));
				} else {
					success = gMap
							.setMapStyle(new MapStyleOptions(getResources()
									.getString(R.string.style_json)));
				}
			} else {
				if (Global.isNightMode) {
					success = gMap
							.setMapStyle(MapStyleOptions.loadRawResourceStyle(
									me, R.raw.style_json));
				} else {
					success = gMap
							.setMapStyle(new MapStyleOptions(getResources()
									.getString(R.string.style_json)));
				}
			}
			if (!success) {
				Log.e("Map", "Style parsing failed.");
			}
		} catch (Resources.NotFoundException e) {
			Log.e("Map", "Can't find style. Error: ", e);
		}
	}

	/**
	 * When tabs exist and the list is showing, hides the list and syncs its selection; in every
	 * case it saves the marker position for the street view button. The parameter shadows the
	 * histRecord field.
	 */
	private void callMapOverlays(int histRecord, @NonNull Marker m) {
		if (tabLayout != null) {
			if (tabHistory.getVisibility() == View.VISIBLE) {
				tabHistory.setVisibility(View.GONE);
				if (vehHist.size() > histRecord) {
					tabHistory.setSelection(histRecord);
				}
			}
			latForSteetView = m.getPosition().latitude;
			longForSteetView = m.getPosition().longitude;
		} else {
			if (tabHistory.getVisibility() == View.VISIBLE) {
				if (vehHist.size() > histRecord) {
					tabHistory.setSelection(histRecord);
				}
			}
			latForSteetView = m.getPosition().latitude;
			longForSteetView = m.getPosition().longitude;
		}
	}

	/**
	 * If Global.checkStreetViewMarker answers WEB, the metadata service is asked; YES shows the
	 * thumbnail at once; any other answer hides the button.
	 */
	private void callStreetView(Marker m) {
		String potentialExist = Global.checkStreetViewMarker(m);
		if (potentialExist.equalsIgnoreCase("WEB")) {
			callStreetViewImage(m);
		} else if (potentialExist.equalsIgnoreCase("YES")) {
			showStreetViewImageView(m);
			streetViewEnable.setVisibility(View.VISIBLE);
		} else {
			streetViewEnable.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the Street View metadata service whether imagery exists at the marker; status OK loads
	 * the thumbnail and shows the button. The result is appended to Global.streetViewMarkerList
	 * even when parsing fails or the fragment is gone, and in those cases the entry has no marker
	 * set.
	 */
	public void callStreetViewImage(final Marker m) {
		String streetViewApi = "https://maps.googleapis.com/maps/api/streetview/metadata?size=400x400"
				+ "&location="
				+ m.getPosition().latitude
				+ ","
				+ m.getPosition().longitude
				+ "&fov=90&heading=235&pitch=10" + Global.STREETVIEW_API_KEY;

		// One request queue serves every marker check of this screen.
		if (streetViewQueue == null) {
			streetViewQueue = Volley.newRequestQueue(me);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				streetViewApi, new Response.Listener<String>() {
			@Override
			public void onResponse(@NonNull String response) {

				StreetViewMarkerDTO streetViewObjectList = new StreetViewMarkerDTO();
				try {
					JSONObject jsonObj = new JSONObject(response);
					String status = jsonObj.getString("status");
					if (History_Fragment.this.getActivity() != null
							&& History_Fragment.this.isAdded()) {
						if (status.equalsIgnoreCase("OK")) {
							showStreetViewImageView(m);
							streetViewEnable.setVisibility(View.VISIBLE);
							streetViewObjectList.setMarkerStreetView(m);
							streetViewObjectList.setStreetViewExist(true);
						} else {
							streetViewEnable.setVisibility(View.GONE);
							streetViewObjectList.setMarkerStreetView(m);
							streetViewObjectList.setStreetViewExist(false);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ArrayStoreException e) {
					e.printStackTrace();
				}
				Global.streetViewMarkerList.add(streetViewObjectList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(@NonNull VolleyError error) {
				System.out.println(error.toString());
			}
		});
		streetViewQueue.add(stringRequest);

	}

	/**
	 * Position for the panorama activity, set by list picks and marker clicks.
	 */
	double latForSteetView;
	double longForSteetView;
	/**
	 * Position of the last clicked marker, used by the directions button.
	 */
	LatLng markerLatLong;

	/**
	 * Loads a Street View thumbnail into the button: 120x100 on tablets, 100x90 otherwise.
	 */
	public void showStreetViewImageView(Marker m) {

		if (Global.isTAB) {
			Glide.with(me)
					.load("https://maps.googleapis.com/maps/api/streetview?size=120x100"
							+ "&location=" + m.getPosition().latitude + ","
							+ m.getPosition().longitude
							+ "&fov=90&heading=235&pitch=10"
							+ Global.STREETVIEW_API_KEY)
					.into(streetViewEnable);
		} else {

			Glide.with(me)
					.load("https://maps.googleapis.com/maps/api/streetview?size=100x90"
							+ "&location=" + m.getPosition().latitude + ","
							+ m.getPosition().longitude
							+ "&fov=90&heading=235&pitch=10"
							+ Global.STREETVIEW_API_KEY)
					.into(streetViewEnable);
		}

	}

	/**
	 * Shows or hides the location markers added by the last setHistoryLocation call.
	 */
	private void plotHistoryMarkerOnMap(boolean locationOn) {

		if (locationMarkerList.size() > 0) {
			for (Marker m : locationMarkerList) {
				m.setVisible(locationOn);

			}
		}
	}

	private ArrayList<Marker> locationMarkerList;

	/**
	 * Adds a marker for every location object marked as showing. Its z-index of 0.1 draws it above
	 * history markers, which keep the default of 0, and it is visible only when isLocationOn is
	 * set. With no location objects, the checkbox and icon are hidden and the title reads as
	 * unavailable.
	 */
	private void setHistoryLocation() {

		locationMarkerList = new ArrayList<>();
		ArrayList<MapObjectVehicle> locationObjectList = Global.mapObjVehicleHashMap
				.get(Global.LOCATION.toLowerCase());
		MapObjectVehicle myObj = null;
		int iconResId = 0;
		if (locationObjectList != null && locationObjectList.size() > 0) {
			for (Iterator<MapObjectVehicle> iterator = locationObjectList.iterator(); iterator
					.hasNext(); ) {
				myObj = iterator.next();
				iconResId = Global.setIconDrawable(myObj, me);

				// Coordinates are stored as text and parsed here; a value that isn't a number
				// throws out of this method.
				LatLng latLong = new LatLng(
						Double.parseDouble(myObj.getLatitude()),
						Double.parseDouble(myObj.getLongitude()));

				if (myObj.isShowing()) {
					Marker m = gMap.addMarker(new MarkerOptions()
							.position(latLong).zIndex(0.1f)
							.title(myObj.getName())
							.snippet(myObj.getAddress()).visible(isLocationOn)
							.icon(BitmapDescriptorFactory.fromResource(iconResId)));

					locationMarkerList.add(m);
				}

			}
		} else {
			chkLocation.setVisibility(View.GONE);
			locationIcon.setVisibility(View.GONE);
			titleLocation.setText("Location not available");
		}
	}

	private ArrayList<Polyline> polylineArrayList;

	/**
	 * Draws the line through the line-mode markers in record order. Each pass adds the next point
	 * to the same options and then adds a polyline, so n markers give n polylines, the i-th
	 * covering the first i+1 points. All of them are kept in polylineArrayList so the toggle can
	 * remove them.
	 */
	private void callPolylineOption() {
		Polyline polyline;

		if (mapOverlaysList != null && mapOverlaysList.size() > 0) {
			PolylineOptions options = new PolylineOptions()
					.color(COLOR_GREEN_ARGB).jointType(JointType.BEVEL)
					.width(POLYLINE_STROKE_WIDTH_PX).geodesic(true);
			for (int i = 0; i <= mapOverlaysList.size() - 1; i++) {
				options.add(mapOverlaysList.get(i).getPosition());
				polyline = gMap.addPolyline(options);
				polylineArrayList.add(polyline);
			}
		}

	}

	/**
	 * Splits the compass into eight 45 degree sectors centred on each direction. Example: 100 is
	 * under 112.5, so east; 350 is past 337.5, so north again.
	 */
	private Bitmap getDirectionHeadArrow(int heading) {

		if (heading < 22.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_north_play);
		} else if (heading < 67.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_northeast_play);
		} else if (heading < 112.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_east_play);
		} else if (heading < 157.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_southeast_play);
		} else if (heading < 202.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_south_play);
		} else if (heading < 247.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_southwest_play);
		} else if (heading < 292.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_west_play);
		} else if (heading < 337.5) {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_northwest_play);
		} else {
			return Global.getBitmapFromVectorDrawable(me, R.drawable.icon_north_play);
		}

	}

	/**
	 * Resets the label to the picked date and starts a new load, unless a load started by this
	 * button is still running.
	 */
	private void plotVehicle() {

		if (Global.GLOBAL_SELECTED_ITEM != null) {
			if (Global.GLOBAL_SELECTED_ITEM.getName() != null) {
				lblHistoryTimeDate.setText(sdfDate.format(myCalendar.getTime())
						+ " 12:00 AM -11:59 PM");
			}

		}
		if (!loadingHistory) {
			loadingHistory = true;
			selectDate(true);
		}
	}

	/**
	 * Parses a time as MM/dd/yyyy h:mm:s a. It returns empty for times more than ten years back or
	 * on a parse error; otherwise it shifts the time by the default zone's raw offset, plus one
	 * hour in daylight time, and formats it without seconds. Example: 2:00:0 PM with a raw offset
	 * of -18000 s and no daylight time becomes 9:00 AM.
	 */
	public static String getNewDateFormateHistory(String dateText) {

		String endDate = "";
		SimpleDateFormat dateformate = new SimpleDateFormat("MM/dd/yyyy h:mm:s a", Locale.US);
		try {
			Date urlDate = dateformate.parse(dateText);
			long offsedFromUTC;
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -10);
			if (urlDate.before(cal.getTime())) {
				return "";
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(urlDate);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
			offsedFromUTC = TimeZone.getDefault().getRawOffset() / 1000;
			calendar.add(Calendar.SECOND, (int) offsedFromUTC);
			if (TimeZone.getDefault().inDaylightTime(urlDate)) {
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
			endDate = sdf.format(calendar.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return endDate;

	}


}
