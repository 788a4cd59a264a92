/*
 * Holds the app's shared static state and the helper methods that fill and read it. Object, route
 * and ping replies arrive as pipe-separated text whose second field is Base64 gzip data.
 * decompress unpacks that data, a convertedResult or refreshResult method turns each [field]
 * placeholder in the snippets into local time text or a geocoded address, and Gson then builds the
 * objects, which are stored in mapObjVehicleHashMap or returned. Layer, cluster and visibility
 * choices live both in the static lists and as Gson JSON in the preferences reached through
 * mApplication, so mApplication must be set before most methods run; removeSharePreferences resets
 * both. Other helpers format dates, build spinner adapters and marker bitmaps, and show dialogs on
 * drawerAct.
 */
package insight.streeteagle.m.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.dispatch_section.Job_Fragment;
import insight.streeteagle.m.dispatch_section.Message_Fragment;
import insight.streeteagle.m.objects.AvailableObjectDTO;
import insight.streeteagle.m.objects.ClipDTO;
import insight.streeteagle.m.objects.GarminJob;
import insight.streeteagle.m.objects.GarminMsg;
import insight.streeteagle.m.objects.GroupInfoBean;
import insight.streeteagle.m.objects.JobObject;
import insight.streeteagle.m.objects.LiveRouteDTO;
import insight.streeteagle.m.objects.LocationInfo;
import insight.streeteagle.m.objects.MaintenanceDTO;
import insight.streeteagle.m.objects.MaintenanceHistoryDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.ReportDto;
import insight.streeteagle.m.objects.SEAlertsDTO;
import insight.streeteagle.m.objects.StreetViewMarkerDTO;
import insight.streeteagle.m.objects.UserInfo;
import insight.streeteagle.m.webservice.WebService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unused")
public class Global {

    /**
     * Log tag used by callWebServiceSEObjectList when it logs the raw and decompressed replies.
     */
    private static String TAG = Global.class.getSimpleName();

    /* Get login infos.*/
    public static UserInfo userInfo;
    /**
     * removeSharePreferences sets this to null, so code that reads it after a reset has to handle
     * null.
     */
    public static MapObjectVehicle GLOBAL_SELECTED_ITEM;
    public static LocationInfo tempLocation, myLocation;
    public static boolean isTAB = false;
    public static boolean settingMapFragment = false;
    public static int Global_tab = 0;
    public static boolean customSpinnerOn = true;
    public static boolean ALL_ROUTE_CALL = false;
    public static boolean IS_EDIT_NAME = false;
    public static boolean IS_CHANGED = false;
    public static boolean IS_FOREGROUND = false;
    public static String FOREGROUND_APP = "True";

    public static final String CHANNEL_NAME = "STREETEAGLE_NOTIFICATION";
    public static final String CHANNEL_ID = "STREETEAGLE_NOTIFICATION_CHANNEL";

    public static String registrationID = "";
    public static GarminJob garmJob;
    public static GarminMsg garmMessage;

    /* Application State*/
    public static AppState mApplication = null;

    public static final String START_PAGE = "START_PAGE";

    /**
     * removeSharePreferences writes to these keys, and to FOLLOW_SELECTED's key, with string
     * literals rather than these constants. Changing one of these values would leave the reset
     * writing to the old key.
     */
    public static final String CLUSTER_MODE = "cluster_mode";
    public static final String LOCATION_MODE = "LOCATION_MODE";
    public static final String VEHICLE_MODE = "vehicle_label_mode";
    /**
     * Preference key holding Gson JSON of a ClusterLayeredBean list. When it holds "" or "[]",
     * getClusterSelected builds an unchecked list from the available objects and stores it here.
     */
    public static final String FILTERED_CLUSTER_LAYER = "FILTERED_CLUSTER_LAYER";
    /**
     * getClusterSelected and removeSharePreferences replace this list with a new instance rather
     * than clearing it, so any code still holding the old list keeps stale entries.
     */
    public static List<Global.ClusterLayeredBean> CLUSTER_FILTER_LIST = new ArrayList<>();
    public static final String NOT_ALL = "NOTALL";

    public static boolean isDemoAccount = false;
    public static boolean IS_VEHICLE_CLUSTER = false;
    public static boolean isActionMaintenaceBottom = false;
    public static boolean IsLayeredViewChanged = false, IsAllSelected = false;
    public static boolean ROUTE_WEB_SERVICE = false;
    public static String commandName = "";

    public static final String FOLLOW_SELECTED = "follow_selected";
    public static String previousScreen = "";
    public static boolean mapAll = true;
    public static boolean FIND_BY_SEARCH = false;
    public static boolean isHomeScreen = false;
    public static final String HOME_PAGE = "HOME_PAGE";

    /* Check Night mode enabled*/
    public static final String NIGHT_MODE = "night_mode";
    /**
     * checkDayNightMode sets both flags from the NIGHT_MODE preference: AUTO sets both true, ON
     * sets only isNightMode, and any other value clears both.
     */
    public static boolean isNightMode = false;
    public static boolean isAutoNightMode = true;

    public static final String REFERESH_RATE_KEY = "refereshRateTimer";
    public static final int RATE_DEFAULT = 60;
    public static final int RATE_30 = 30;
    public static final int RATE_60 = 60;
    public static final int RATE_90 = 90;
    public static final int RATE_NO_REFRESH = 0;

    /**
     * Values stored under NIGHT_MODE. checkDayNightMode compares them ignoring case and treats
     * anything other than AUTO or ON as off.
     */
    public static final String AUTO_MODE_TYPE = "AUTO";
    public static final String ON_MODE_TYPE = "ON";
    public static final String OFF_MODE_TYPE = "OFF";

    public static String AVAILABLE_OBJECT = "";

    public static boolean forceRefresh = false;
    public static boolean isExistService = false;

    public static DrawerActivity drawerAct;

    public static Date historyDate;
    public static int SELECTED_RADIO_POSITION = 0;
    public static int SELECTED_RADIO_POSITION_ALL = 0;
    public static Double ALERT_LATITUDE, ALERT_LONGITUDE;
    public static MaintenanceDTO SELECTED_MAINTENANCE_ITEM = new MaintenanceDTO();

    public static List<LiveRouteDTO> workData = new ArrayList<>();
    public static List<LiveRouteDTO> workDataRoute = new ArrayList<>();
    public static ArrayList<JobObject> jobDataList = new ArrayList<>();
    public static ArrayList<ClipDTO> clipDTOList = new ArrayList<>();
    public static ArrayList<ReportDto> reportDTOList = new ArrayList<>();
    public static ArrayList<ClipDTO> clipFilteredDTOList = new ArrayList<>();
    public static ArrayList<StreetViewMarkerDTO> streetViewMarkerList = new ArrayList<>();
    public static HashMap<String, String> SVG_PATH_HASHMAP = new HashMap<>();
    public static ArrayList<MaintenanceDTO> maintenanceDataList = new ArrayList<>();
    public static ArrayList<MaintenanceHistoryDTO> maintenanceHistoryDTOArrayList = new ArrayList<>();

    public static Context ACTIVITY_INSTANCE;
    public static List<String> permissions = new ArrayList<>();

    public static List<String> upShellLinks = new ArrayList<>();

    public static String ALERT_ADDRESS = "";

    /**
     * Each entry pairs a layer name with a visible flag. sizeOfList rewrites the flags.
     * callWebServiceSEObjectList restores this list from the FILTERED_AVL_LIST preference for a
     * returning user, or rebuilds it from availableObjectList with every layer visible.
     */
    public static List<AvailableObjectDTO> avlCustomObjectList = new ArrayList<>();
    /**
     * makeVehicleListInOrder sets this list. callWebServiceSEObjectList copies its names into
     * avlCustomObjectList when the logged-in user differs from the last stored one.
     */
    public static List<String> availableObjectList = new ArrayList<>();
    /**
     * Keyed by the key passed to callWebServiceSEObjectList. Each value is that layer's objects,
     * sorted by name and carrying the icon, plot and showing flags set there.
     */
    public static HashMap<String, ArrayList<MapObjectVehicle>> mapObjVehicleHashMap = new HashMap<>();
    public static ArrayList<MapObjectVehicle> mapAllMapObjectArrayList = new ArrayList<>();
    /**
     * Same keys as mapObjVehicleHashMap. sizeOfList stores each layer's list here with its showing
     * and filtered flags, and autoRefreshWithNewPositionVehicle reads those flags back.
     * removeSharePreferences saves it as JSON under FILTERED_MAP.
     */
    public static HashMap<String, ArrayList<MapObjectVehicle>> FILTERED_HASH_MAP = new HashMap<>();

    /**
     * The layer names below are compared with server-sent names ignoring case, in
     * makeVehicleListInOrder, getAvlNameIcon and the spinner-list builders.
     */
    public static String VEHICLE = "Vehicle";
    public static String SCANNED_ASSET = "Scanned asset";
    public static String PULSED_ASSET = "Pulsed asset";
    public static String WORKER = "Worker";
    public static String LOCATION = "Location";
    public static String JOB = "Job";
    public static String ROUTE = "Route";
    public static String REPORT_TYPE = "Report Type";

    public static String G_EVERYONE = "Everyone";
    public static String GROUP_YES = "yes";
    public static String GROUP_NO = "no";
    public static String ALL = "All";

    public static boolean loadMe = false;
    public static boolean IsBottomShow = false;
    public static String ACTION_STRING = "insight.streeteagle.m.vehicle_update.RESULT";
    public static String AUTO_MODE = "insight.streeteagle.m.auto_mode.RESULT";
    public static String EDIT_NAME_ACTION = "insight.streeteagle.m.EDIT_NAME.RESULT";
    public static String CURRENT_SELECTED_ITEM = "";
    public static float ZOOM_LEVEL = 0;
    public static List<Activity> activityList = new ArrayList<>();
    public static MapObjectVehicle GLOBAL_SELECTED = new MapObjectVehicle();

    /**
     * isLayerMapDetailPref replaces this list each time it parses the FILTERED_LAYERD preference.
     */
    public static List<Global.LayerdBean> layerdList = new ArrayList<>();
    public static List<GroupInfoBean> groupInfoBeanList = new ArrayList<>();

    public static int TAB_HEIGHT = 60;
    public static boolean ALL_ZERO_SET = false;

    public static boolean isPermissionAllow = true;
    public static boolean isDispatchTO = false;

    public static Job_Fragment jFrag;
    public static Message_Fragment mFrag;

    public static final String CLIP_STATUS = "START_PAGE";
    public static final String CLIP_SORT = "CLIP_SORT";
    public static final String CLIP_OPTION = "CLIP_OPTION";
    public static final String CLIP_TYPE = "CLIP_TYPE";
    public static final String CLIP_DURATION = "CLIP_DURATION";
    /**
     * removeSharePreferences stores this under the night_mode key. It is the same text as
     * AUTO_MODE_TYPE, so a reset brings back automatic night mode.
     */
    public static final String MODE_TYPE = "AUTO";

    public static String STREETVIEW_API_KEY = "&key=YOUR_STREETVIEW_API_KEY";


    /**
     * Blocks the calling thread. An interrupt only prints a stack trace and the method returns
     * early; catching InterruptedException clears the thread's interrupt status.
     */
    public static void waitFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Date's wall-clock fields as if they were UTC and shifts them by the default zone's
     * raw offset, plus one hour in daylight time. Example: a zone at -5 h with no daylight time
     * turns 19:30 into "02:30 PM" after the MM/dd/yyyy part. Returns "" for times more than ten
     * years before now. The "aaa" pattern prints AM or PM just as "a" does.
     */
    public static String ToLocalDateTime(Date serverTime) {
        Date dt = new Date();
        // This copy is used only for the ten-year cutoff test below.
        dt.setTime(serverTime.getTime());

        Calendar minimumDate = Calendar.getInstance();
        minimumDate.add(Calendar.YEAR, -10);

        if (dt.before(minimumDate.getTime())) {
            return "";
        }

        Calendar caldr = Calendar.getInstance();
        caldr.setTime(serverTime);
        /** 12-hr format*/
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);

        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is in milliseconds, so dividing by 1000 gives seconds. The offset is
        // negative for zones west of GMT, which moves the time earlier.
        caldr.add(Calendar.SECOND, tz.getRawOffset() / 1000);
        // Daylight time is judged on the unshifted instant. Near a daylight-time switch, the extra
        // hour follows that instant rather than the shifted one.
        if (tz.inDaylightTime(serverTime)) {
            caldr.add(Calendar.HOUR_OF_DAY, 1);
        }

        String strDateTime = sdf.format(caldr.getTime());
        return strDateTime;
    }


    /**
     * Stores the installed versionName under the VERSION_NUMBER preference. If the package lookup
     * fails, nothing is written and the earlier value stays. mApplication must already be set.
     */
    public static void getAppVersionNumber(Context con) {
        /**
         * Get app version number*/
        PackageInfo pInfo;
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
            e.printStackTrace();
        }
        if (pInfo != null) {
            mApplication.myPrefs().edit().putString("VERSION_NUMBER", pInfo.versionName).apply();
        }
    }


    /************************************************************************
     * checking internet resource
     *
     * @return boolean
     *************************************************************************/
    public static boolean isOnline() {
        // Goes through mApplication. It returns false when there is no active network and true
        // while a connection is still being set up.
        ConnectivityManager cm = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Decompress a string
     *
     * @param zipText comporessed string
     * @return String
     */
    public static String decompress(String zipText) {
        // Null or empty input comes back as it was. Any failure in Base64 decoding, gunzip or
        // UTF-8 reading also returns the input unchanged, so a caller gets back the packed text
        // rather than an error.
        String myString = "";
        try {
            if (zipText == null || zipText.length() == 0)
                return zipText;

            byte[] decodeddata = Base64.decode(zipText);
            GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(decodeddata));

            BufferedReader reader = new BufferedReader(new InputStreamReader(gzipIn, "UTF-8"));
            String read;
            while ((read = reader.readLine()) != null) {
                // readLine drops line terminators and the lines are joined with nothing between
                // them, so line breaks in the unpacked text disappear. JSON payloads still parse
                // this way.
                myString += read;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            myString = zipText;
        }

        return myString;
    }

    /*
     * Reverse geocode a Lat and Long to addresses
     * */
    public static List<Address> reverseGeocode(Activity activity, double latitude, double longitude) {
        // Returns null when the Geocoder throws IOException, and a list of at most one address
        // otherwise; that list can be empty.
        List<Address> myList = null;
        Geocoder coder = new Geocoder(activity, Locale.getDefault());
        try {
            myList = coder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myList;
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is, so "scanned asset"
     * becomes "Scanned asset". An empty string in the list throws StringIndexOutOfBoundsException,
     * and a null element throws NullPointerException.
     */
    public static List<String> initCapital(List<String> list) {
        List<String> cap = new ArrayList<>();
        for (String s : list) {
            String init = s.substring(0, 1).toUpperCase() + s.substring(1);
            cap.add(init);
        }
        return cap;
    }


    /**
     * Sends the event on a new thread and returns at once. Every failure inside the thread is
     * swallowed, including a missing userInfo, so nothing tells the caller whether the event was
     * sent.
     */
    public static void writeAnalyticEvent(final String category, final String subCategory, final String detailType, final String detail1, final String detail2) {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pipe-separated header carries the customer id. The five details are
                        // joined with "-", so a detail that contains "-" merges with its
                        // neighbours in the sent text.
                        String COMMAND = "ACTION|ANALYTICS|2|" + Global.userInfo.getCustomerID() + "|Android-10.0.10-" + category + "-" + subCategory + "-" + detailType + "-" + detail1 + "-" + detail2;
                        // The command is handed to WebService.setExtra before the method is
                        // invoked, the same order the other senders in this class use.
                        WebService.setExtra(COMMAND);
                        WebService.InvokeMethod("setGenericMethod");
                    } catch (Exception ex) {
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reorders exactly five layer names into the fixed order Location, Scanned asset, Pulsed
     * asset, Worker, Vehicle, and publishes the result as availableObjectList. Example: [Vehicle,
     * Worker, Location, Scanned asset, Pulsed asset] becomes [Location, Scanned asset, Pulsed
     * asset, Worker, Vehicle].
     */
    public static void makeVehicleListInOrder(List<String> availableObjectListUnsorted) {
        List<String> availableObjectListSorted = new ArrayList<>();
        availableObjectListSorted.addAll(availableObjectListUnsorted);
        try {

            // Any other count is copied in its original order.
            if (availableObjectListUnsorted.size() == 5) {
                /* Available name

                 * Location
                 * Scanned Asset
                 * Pulsed Asset
                 * Worker
                 * Vehicle
                 * */

                for (String getKey : availableObjectListUnsorted) {

                    // Each known name overwrites its fixed slot in the copy. An unknown name stays
                    // at its original index unless a known name lands there. With a duplicate, the
                    // same name can fill two slots and another name can be lost.
                    if (getKey.equalsIgnoreCase(LOCATION)) {
                        availableObjectListSorted.set(0, getKey);
                    } else if (getKey.equalsIgnoreCase(SCANNED_ASSET)) {
                        availableObjectListSorted.set(1, getKey);
                    } else if (getKey.equalsIgnoreCase(PULSED_ASSET)) {
                        availableObjectListSorted.set(2, getKey);
                    } else if (getKey.equalsIgnoreCase(WORKER)) {
                        availableObjectListSorted.set(3, getKey);
                    } else if (getKey.equalsIgnoreCase(VEHICLE)) {
                        availableObjectListSorted.set(4, getKey);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new list instance is assigned, so references taken earlier keep the previous order.
        availableObjectList = new ArrayList<>();
        availableObjectList.addAll(availableObjectListSorted);
    }

    /**
     * Calls getSEObject and, on a SUCCESS reply, unpacks the second pipe field, rewrites its
     * snippet placeholders and turns it into one MapObjectVehicle. A non-SUCCESS reply or any
     * error while converting returns a freshly constructed, empty MapObjectVehicle.
     */
    public static MapObjectVehicle callWebServicePingUpdate() {
        MapObjectVehicle mapObjs = new MapObjectVehicle();
        SoapObject objModel = WebService.InvokeMethod("getSEObject");
        String myString = objModel.getProperty("getSEObjectResult").toString();

        if (myString.startsWith("SUCCESS")) {
            // The split sits before the try, so a SUCCESS reply with no pipe field throws out of
            // this method.
            final String myData = myString.split("[\\|]")[1];
            try {
                String uncompressedString = decompress(myData);

                Type listType = new TypeToken<MapObjectVehicle>() {
                }.getType();
                Gson gson = new Gson();

                // Placeholders are rewritten before Gson runs, so the object's snippet already
                // holds display text.
                String ConvertedString = Global.refreshResultPingEvent(uncompressedString);

                mapObjs = gson.fromJson(ConvertedString, listType);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mapObjs;
    }

    /**
     * For each object in the array, turns backticks and <br> into line breaks, then replaces every
     * [key] in "snippet". [address] becomes either a fresh geocoded address or the stored one;
     * every other key is read as a UTC timestamp and shown in local 12-hour time. Returns the
     * rewritten array as JSON, or "" if anything fails.
     */
    public static String convertedResultJsonArrayMap(String decompress) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(decompress);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                String snippet = jsonobject.getString("snippet").replaceAll("`", "\n").replaceAll("<br>", "\n");

                // The matcher is bound to the snippet text as it is at this point. Later
                // reassignments of snippet do not affect it, so it keeps walking the original
                // placeholders even after earlier ones are replaced.
                Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                // Objects whose snippet has no "[" are left exactly as received.
                if (snippet.contains("[")) {

                    while (matcher.find()) {
                        String key = matcher.group(1);

                        String convertDate = "";
                        // The key is compared ignoring case, but getString below looks up the key
                        // exactly as written, so "[Address]" reads the "Address" field.
                        if (key.equalsIgnoreCase("address")) {
                            String GMTDay = jsonobject.getString("lastUpdateGMT");
                            String addressDate = jsonobject.getString("addressDate");
                            double latitude = Double.parseDouble(jsonobject.getString("latitude"));
                            double longitude = Double.parseDouble(jsonobject.getString("longitude"));

                            // A fresh geocode runs when lastUpdateGMT is the same as or later than
                            // addressDate. Example: 10:05 against 10:00 geocodes again, while
                            // 09:55 keeps the stored address.
                            boolean isNewGeo = getNewDateFormat(GMTDay, addressDate);
                            if (isNewGeo) {
                                convertDate = addGeocodeAddress(latitude, longitude);
                            } else {
                                convertDate = jsonobject.getString(key);
                            }
                        } else {
                            /**DateTime filter**/
                            String deviceUtcDateTime = jsonobject.getString(key);
                            // An empty value leaves convertDate as "". A value not in
                            // yyyy-MM-dd'T'HH:mm:ss form also ends as "", because
                            // getNewDateFormate returns "" when parsing fails.
                            if (!TextUtils.isEmpty(deviceUtcDateTime)) {
                                convertDate = getNewDateFormate(deviceUtcDateTime);
                            }
                        }

                        // String.replace swaps every occurrence, so a placeholder that appears
                        // twice is filled on its first match. The second match recomputes the
                        // value, which can mean a second geocode, but finds nothing left to
                        // replace.
                        snippet = snippet.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("snippet", snippet);
                    jsonarray.put(i, jsonobject);
                }
            }
            json = String.valueOf(jsonarray);
        } catch (JSONException e) {
            // A missing field in any object, or a geocoder IOException, aborts the whole array and
            // returns "".
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Single-object form of convertedResultJsonArrayMap, used by callWebServicePingUpdate. If the
     * input is not a JSON object, the JSONException is thrown to the caller. A missing field after
     * that gives "". A geocoder IOException only blanks that one address and the other
     * placeholders are still filled.
     */
    public static String refreshResultPingEvent(String refreshResult) throws JSONException {
        String json = "";
        JSONObject jsonobject = new JSONObject(refreshResult);
        try {
            String snippet = jsonobject.getString("snippet").replaceAll("`", "\n").replaceAll("<br>", "\n");

            Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
            // A snippet with no "[" leaves the object unchanged.
            if (snippet.contains("[")) {

                while (matcher.find()) {
                    String key = matcher.group(1);

                    String convertDate = "";
                    if (key.equalsIgnoreCase("address")) {

                        String GMTDay = jsonobject.getString("lastUpdateGMT");
                        String utcDateTime = jsonobject.getString("addressDate");

                        double latitude = Double.parseDouble(jsonobject.getString("latitude"));
                        double longitude = Double.parseDouble(jsonobject.getString("longitude"));

                        boolean isNewGeo = getNewDateFormat(GMTDay, utcDateTime);

                        if (isNewGeo) {
                            try {
                                convertDate = addGeocodeAddress(latitude, longitude);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            convertDate = jsonobject.getString(key);
                        }
                    } else {
                        String deviceUtcDateTime = jsonobject.getString(key);
                        if (!TextUtils.isEmpty(deviceUtcDateTime)) {
                            convertDate = getNewDateFormate(deviceUtcDateTime);
                        }
                    }
                    snippet = snippet.replace("[" + key + "]", convertDate);
                }
                jsonobject.put("snippet", snippet);
            }
            json = String.valueOf(jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Works on the capitalised "Snippet" field and does not turn backticks or <br> into line
     * breaks. Every placeholder, address included, is read as a UTC timestamp and shown in local
     * 12-hour time.
     */
    public static String convertedResultJsonArray(String decompress) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(decompress);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                String snippet = jsonobject.getString("Snippet");

                Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                if (snippet.contains("[")) {

                    while (matcher.find()) {
                        String key = matcher.group(1);

                        // A placeholder naming a field the object lacks throws JSONException, and
                        // the whole result becomes "".
                        String convertDate = jsonobject.getString(key);
                        if (!TextUtils.isEmpty(convertDate)) {
                            convertDate = getNewDateFormate(convertDate);
                        }

                        snippet = snippet.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("Snippet", snippet);
                    jsonarray.put(i, jsonobject);
                }
            }
            json = String.valueOf(jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Follows the same steps as convertedResultJsonArray: "Snippet" only, every placeholder
     * formatted as a timestamp, and "" for the whole array on any JSON error.
     */
    public static String convertedResultJsonArrayMaintenance(String decompress) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(decompress);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                String snippet = jsonobject.getString("Snippet");

                Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                if (snippet.contains("[")) {

                    while (matcher.find()) {
                        String key = matcher.group(1);
                        String convertDate = jsonobject.getString(key);
                        if (!TextUtils.isEmpty(convertDate)) {
                            convertDate = getNewDateFormate(convertDate);
                        }

                        snippet = snippet.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("Snippet", snippet);
                    jsonarray.put(i, jsonobject);
                }
            }
            json = String.valueOf(jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Parses both strings with the same pattern in the default zone and returns true when the
     * first is not before the second. If parsing fails, the dates not yet parsed keep the time at
     * which they were created, so the result does not reflect the input.
     */
    private static boolean getNewDateFormat(String geoLocationTime, String retriveTime) {
        Date geoDate = new Date();
        Date retiveDate = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            geoDate = sdf.parse(geoLocationTime);
            retiveDate = sdf.parse(retriveTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean isNewGeo = !geoDate.before(retiveDate);
        return isNewGeo;
    }

    /**
     * Needs ACTIVITY_INSTANCE set as the Geocoder context before any snippet that holds an
     * [address] placeholder is converted. Asks for at most one result; no match gives "", and
     * network or service failures propagate as IOException.
     */
    public static String addGeocodeAddress(double latitude, double longitude) throws IOException {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(Global.ACTIVITY_INSTANCE, Locale.getDefault());
        addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 = max number of results
        StringBuilder address = new StringBuilder();

        if (addresses != null && !addresses.isEmpty()) {
            Address fetchedAddress = addresses.get(0);
            try {
                for (int i = 0; i < addresses.size(); i++) {
                    address.append(fetchedAddress.getAddressLine(i)).append(",\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Strips the last ",\n". For a line L, the builder holds "L,\n"; trim drops the newline,
        // and the length minus one also cuts the comma, leaving "L".
        return address.length() == 0 ? "" : address.toString().substring(0, address.toString().trim().length() - 1);
    }

    /**
     * Rewrites both "snippet" and "title" in each object: backticks and <br> in the snippet become
     * line breaks, and every placeholder is read as a UTC timestamp through
     * getNewDateFormateHistory. No geocoding is done here, so [address] gets the same timestamp
     * treatment.
     */
    public static String convertedResultJsonArrayHistory(String decompress) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(decompress);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                String snippet = jsonobject.getString("snippet");
                // Every object must carry a title as well as a snippet; a missing one throws
                // JSONException and the result is "".
                String title = jsonobject.getString("title");

                snippet = snippet.replaceAll("`", "\n").replaceAll("<br>", "\n");

                if (snippet.contains("[")) {

                    Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                    while (matcher.find()) {
                        String key = matcher.group(1);
                        String convertDate = jsonobject.getString(key);
                        if (!TextUtils.isEmpty(convertDate)) {
                            convertDate = getNewDateFormateHistory(convertDate);
                        }

                        snippet = snippet.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("snippet", snippet);
                    jsonarray.put(i, jsonobject);
                }
                // The title is handled after the snippet and written into the same object, so both
                // changes survive the put back into the array.
                if (title.contains("[")) {

                    Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(title);
                    while (matcher.find()) {
                        String key = matcher.group(1);
                        String convertDate = jsonobject.getString(key);
                        if (!TextUtils.isEmpty(convertDate)) {
                            convertDate = getNewDateFormateHistory(convertDate);
                        }

                        title = title.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("title", title);
                    jsonarray.put(i, jsonobject);
                }
            }

            json = String.valueOf(jsonarray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Converts route rows. Each row's Job_list is checked by parsing, then the "Snippet"
     * placeholders are filled, with [address] resolved as in convertedResultJsonArrayMap. Returns
     * the rewritten array as JSON, or "" if any step fails.
     */
    public static String convertedResultJsonArrayWORK(String decompress) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(decompress);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);

                // A row with no Job_list field throws JSONException, which empties the whole
                // result.
                String jobList = jsonobject.getString("Job_list");
                if (jobList != null && !TextUtils.isEmpty(jobList)) {
                    // The server can send the literal text "null". Each row's jobs are parsed, so a
                    // malformed list fails the conversion, but not kept: jobDataList holds the jobs
                    // of the route the user opened.
                    if (!jobList.equalsIgnoreCase("null")) {
                        Type jobListType = new TypeToken<ArrayList<JobObject>>() {
                        }.getType();
                        new Gson().fromJson(convertResultJsonArrayJob(jobList), jobListType);
                    }
                }

                String snippet = jsonobject.getString("Snippet");

                Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                if (snippet.contains("[")) {

                    while (matcher.find()) {
                        String key = matcher.group(1);

                        String convertDate = "";
                        if (key.equalsIgnoreCase("address")) {
                            String GMTDay = jsonobject.getString("lastUpdateGMT");
                            String addressDate = jsonobject.getString("addressDate");
                            double latitude = Double.parseDouble(jsonobject.getString("latitude"));
                            double longitude = Double.parseDouble(jsonobject.getString("longitude"));

                            boolean isNewGeo = getNewDateFormat(GMTDay, addressDate);
                            if (isNewGeo) {
                                convertDate = addGeocodeAddress(latitude, longitude);
                            } else {
                                convertDate = jsonobject.getString(key);
                            }
                        } else {
                            convertDate = jsonobject.getString(key);
                            if (!TextUtils.isEmpty(convertDate)) {
                                convertDate = getNewDateFormate(convertDate);
                            }
                        }
                        snippet = snippet.replace("[" + key + "]", convertDate);
                    }
                    jsonobject.put("Snippet", snippet);
                    jsonarray.put(i, jsonobject);

                }
            }
            json = String.valueOf(jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Fills timestamp placeholders in each job's "Snippet". Empty snippets and snippets with no
     * "[" are skipped. A JSON error returns "".
     */
    private static String convertResultJsonArrayJob(String jobList) {
        String json = "";
        try {
            JSONArray jsonarray = new JSONArray(jobList);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                String snippet = jsonobject.getString("Snippet");

                if (!TextUtils.isEmpty(snippet)) {
                    Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
                    if (snippet.contains("[")) {

                        while (matcher.find()) {
                            String key = matcher.group(1);

                            String convertDate = jsonobject.getString(key);
                            if (!TextUtils.isEmpty(convertDate)) {
                                convertDate = getNewDateFormate(convertDate);
                            }

                            snippet = snippet.replace("[" + key + "]", convertDate);
                        }
                        jsonobject.put("Snippet", snippet);
                        jsonarray.put(i, jsonobject);

                    }
                }
            }
            json = String.valueOf(jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Follows the same steps as getNewDateFormate: parses yyyy-MM-dd'T'HH:mm:ss as UTC wall-clock
     * text, drops times more than ten years old, and prints local 12-hour time. Any failure gives
     * "".
     */
    public static String getNewDateFormateHistory(String utcDateTime) {
        String time = "";
        Date dt = new Date();

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            dt = utcFormat.parse(utcDateTime);

            Calendar minimumDate = Calendar.getInstance();
            minimumDate.add(Calendar.YEAR, -10);

            if (dt.before(minimumDate.getTime())) {
                return "";
            }

            Calendar caldr = Calendar.getInstance();
            caldr.setTime(dt);
            /* 12-hr format */
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

            TimeZone tz = TimeZone.getDefault();
            caldr.add(Calendar.SECOND, tz.getRawOffset() / 1000);
            if (tz.inDaylightTime(dt)) {
                caldr.add(Calendar.HOUR_OF_DAY, 1);
            }

            time = sdf.format(caldr.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Converts UTC wall-clock text to local 12-hour text. Example: in a zone at -5 h with no
     * daylight time, "…T19:30:00" is parsed as local 19:30, moved back 18000 seconds, and printed
     * as "02:30 PM" after the MM/dd/yyyy part. Unparseable input gives "".
     */
    public static String getNewDateFormate(String utcDateTime) {
        String time = "";
        Date dt = new Date();

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            dt = utcFormat.parse(utcDateTime);

            Calendar minimumDate = Calendar.getInstance();
            minimumDate.add(Calendar.YEAR, -10);

            // The cutoff is ten years before the current moment, so timestamps that are
            // placeholders, such as year-one values, print as "".
            if (dt.before(minimumDate.getTime())) {
                return "";
            }

            Calendar caldr = Calendar.getInstance();
            caldr.setTime(dt);
            /* 12-hr format */
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

            TimeZone tz = TimeZone.getDefault();
            // The parsed instant is shifted by the raw offset, and by one more hour when that
            // instant falls in daylight time; the formatter then prints it in the same default
            // zone.
            caldr.add(Calendar.SECOND, tz.getRawOffset() / 1000);
            if (tz.inDaylightTime(dt)) {
                caldr.add(Calendar.HOUR_OF_DAY, 1);
            }

            time = sdf.format(caldr.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Takes local-format text with seconds and AM/PM, applies the same ten-year cutoff and
     * UTC-to-local shift as getNewDateFormate, and keeps the seconds in the output.
     */
    public static String getNewDateFormatRecent(String utcDateTime) {
        String time = "";
        Date dt = new Date();

        SimpleDateFormat utcFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        try {
            dt = utcFormat.parse(utcDateTime);

            Calendar minimumDate = Calendar.getInstance();
            minimumDate.add(Calendar.YEAR, -10);

            if (dt.before(minimumDate.getTime())) {
                return "";
            }

            Calendar caldr = Calendar.getInstance();
            caldr.setTime(dt);
            /* 12-hr format */
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

            TimeZone tz = TimeZone.getDefault();
            caldr.add(Calendar.SECOND, tz.getRawOffset() / 1000);
            if (tz.inDaylightTime(dt)) {
                caldr.add(Calendar.HOUR_OF_DAY, 1);
            }

            time = sdf.format(caldr.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }
    /**
     * Goes the other way from getNewDateFormate: local 12-hour text without seconds becomes GMT
     * text in yyyy-MM-dd'T'HH:mm:ss form. Unparseable input, or a time more than ten years old,
     * gives "".
     */
    public static String getNewDateFormatMaintenance(String getDate) {
        String time = "";
        Date dt = new Date();

        SimpleDateFormat utcFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        try {
            dt = utcFormat.parse(getDate);

            Calendar minimumDate = Calendar.getInstance();
            minimumDate.add(Calendar.YEAR, -10);

            if (dt.before(minimumDate.getTime())) {
                return "";
            }

            Calendar caldr = Calendar.getInstance();
            caldr.setTime(dt);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // With the output zone fixed to GMT, the default-zone offset, daylight time included,
            // is removed by the formatter itself. Example: 02:30 PM in a zone at -5 h with no
            // daylight time gives "T19:30:00", and at -4 h in daylight time "T18:30:00".
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            time = sdf.format(caldr.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Returns icon resource ids in the same order as the names, one per name, so index i of the
     * result belongs to index i of the input.
     */
    public static ArrayList<Integer> getAvlNameIcon(List<String> availableObjectList) {
        ArrayList<Integer> iconNlist = new ArrayList<>();
        for (int i = 0; i < availableObjectList.size(); i++) {
            String avlName = availableObjectList.get(i);
            int iconId;
            if (avlName.equalsIgnoreCase(Global.VEHICLE)) {
                iconId = R.drawable.icon_truck;
            } else if (avlName.equalsIgnoreCase(Global.LOCATION)) {
                iconId = R.drawable.icon_location;
            } else if (avlName.equalsIgnoreCase(Global.PULSED_ASSET)) {
                iconId = R.drawable.icon_tractor;
            } else if (avlName.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                iconId = R.drawable.icon_bar_code;
            } else if (avlName.equalsIgnoreCase(Global.WORKER)) {
                iconId = R.drawable.icon_workers;
            } else if (avlName.equalsIgnoreCase(Global.REPORT_TYPE)) {
                iconId = R.drawable.icon_report;
            } else {
                // Any other name, including Job and Route, gets this fallback icon.
                iconId = R.drawable.icon_parking;
            }
            iconNlist.add(iconId);
        }
        return iconNlist;
    }

    /**
     * Clears the static selection and filter state and writes default values to the preferences.
     * userInfo must still be set, because its username is stored as LAST_USER_INFO.
     */
    public static void removeSharePreferences() {
        Gson gson = new Gson();

        Global.GLOBAL_SELECTED_ITEM = null;
        Global.previousScreen = "";
        Global.ZOOM_LEVEL = 0;
        Global.CURRENT_SELECTED_ITEM = "";
        Global.avlCustomObjectList = new ArrayList<>();
        Global.availableObjectList = new ArrayList<>();
        Global.mapObjVehicleHashMap = new HashMap<>();
        Global.layerdList = new ArrayList<>();
        Global.groupInfoBeanList = new ArrayList<>();
        Global.FILTERED_HASH_MAP = new HashMap<>();
        Global.CLUSTER_FILTER_LIST = new ArrayList<>();

        /*store empty objects*/
        String groupListJson = gson.toJson(groupInfoBeanList);
        // The static lists were emptied above, so these serialize to "[]" and "{}". Moving these
        // lines above the reset would save the old filters instead.
        String getLayer = gson.toJson(layerdList);
        String getHashMap = gson.toJson(FILTERED_HASH_MAP);
        String AvlObList = gson.toJson(avlCustomObjectList);

        // These writes also store the current username under LAST_USER_INFO. On the next load,
        // callWebServiceSEObjectList compares that name with the login to decide whether to
        // restore FILTERED_AVL_LIST.
        Global.mApplication.myPrefs().edit().putString("FILTERED_MAP", getHashMap).apply();
        Global.mApplication.myPrefs().edit().putString("FILTERED_AVL_LIST", AvlObList).apply();

        /*user info for same user*/
        Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();
        /*need to save layerd checking */

        Global.mApplication.myPrefs().edit().putString("FILTERED_LAYERD", getLayer).apply();
        // With FILTERED_LAYERD holding "[]", isLayerMapDetailPref falls back to plotting only the
        // vehicle layer.
        Global.mApplication.myPrefs().edit().putString("groupFilterList", groupListJson).apply();

        Global.mApplication.myPrefs().edit().putBoolean("TRAFIC_ON_OFF", false).apply();
        Global.mApplication.myPrefs().edit().putString("night_mode", Global.MODE_TYPE).apply();

        Global.mApplication.myPrefs().edit().putBoolean("vehicle_label_mode", true).apply();
        Global.mApplication.myPrefs().edit().putBoolean("cluster_mode", false).apply();
        Global.mApplication.myPrefs().edit().putBoolean("LOCATION_MODE", false).apply();

        Global.mApplication.myPrefs().edit().putBoolean("follow_selected", false).apply();

        Global.mApplication.myPrefs().edit().putInt("VEHICLE_STATUS", 0).apply();
        Global.mApplication.myPrefs().edit().putInt("DISTANCE_FILTER", -1).apply();
        Global.mApplication.myPrefs().edit().putInt("SORT_BY_FILTER", 0).apply();
        Global.mApplication.myPrefs().edit().putInt("MILES_VALUES", 60).apply();
        // An empty value makes the next getClusterSelected call rebuild an unchecked cluster list.
        Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", "").apply();


        /* set default home page */
        Global.mApplication.myPrefs().edit().putString(Global.START_PAGE, Global.HOME_PAGE).apply();
    }


    /**
     * Returns "WEB" when no stored marker has exactly the same latitude and longitude, since
     * doubles are compared with ==. Otherwise it returns "YES" or "NO" from the first match,
     * depending on whether that entry has street view.
     */
    public static String checkStreetViewMarker(Marker markerStreetView) {
        String getStatus = "WEB";
        if (streetViewMarkerList != null) {
            for (int i = 0; i < streetViewMarkerList.size(); i++) {
                if (markerStreetView.getPosition().latitude == streetViewMarkerList.get(i).getMarkerStreetView().getPosition().latitude &&
                        markerStreetView.getPosition().longitude == streetViewMarkerList.get(i).getMarkerStreetView().getPosition().longitude) {
                        /* If mobile marker exist*/
                        if (streetViewMarkerList.get(i).isStreetViewExist()) {
                            getStatus = "YES";
                        } else {
                            getStatus = "NO";
                        }
                    break;
                }
            }
        }
        return getStatus;
    }


    /**
     * Locks phones to portrait; when isTAB is true the orientation is left as it is.
     */
    public static void setOrientationOnTab(Activity context) {
        if (!isTAB) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * All three times are parsed from HH:mm text onto the same base day, so only the time of day
     * is compared. Examples: 18:01 and 05:59 give true, while 18:00 and 06:00 give false because
     * both comparisons are strict.
     */
    public static boolean isAutoNightModeRange() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date dayStart = null;
        try {
            dayStart = sdf.parse("06:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date nightStart = null;
        try {
            nightStart = sdf.parse("18:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String currentTime = getCurrentTimeStamp();
        Date now = null;
        try {
            now = sdf.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (now.after(nightStart) || now.before(dayStart));
    }

    /**
     * Current time as 24-hour HH:mm in the default zone.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm"); // 24 format
        return dateFormat.format(new Date());
    }

    /**
     * Reads the NIGHT_MODE preference, with AUTO as the default when it is unset, and sets
     * isNightMode and isAutoNightMode from it.
     */
    public static void checkDayNightMode() {
        String type = Global.mApplication.myPrefs().getString(Global.NIGHT_MODE, Global.AUTO_MODE_TYPE);
        if (type.equalsIgnoreCase(Global.AUTO_MODE_TYPE)) {
            isNightMode = true;
            isAutoNightMode = true;
        } else {
            if (type.equalsIgnoreCase(Global.ON_MODE_TYPE)) {
                isNightMode = true;
                isAutoNightMode = false;
            } else {
                isNightMode = false;
                isAutoNightMode = false;
            }
        }
    }

    /**
     * Replaces CLUSTER_FILTER_LIST. It uses the stored JSON when present; otherwise it builds one
     * unchecked entry per available object and saves that list, so later calls read it back.
     */
    public static List<Global.ClusterLayeredBean> getClusterSelected(List<AvailableObjectDTO> avlObjectList) {
        CLUSTER_FILTER_LIST = new ArrayList<>();
        final String getLayerdValue = Global.mApplication.myPrefs().getString(Global.FILTERED_CLUSTER_LAYER, "");
        if (!TextUtils.isEmpty(getLayerdValue) && !getLayerdValue.equalsIgnoreCase("[]")) {
            Type listType = new TypeToken<ArrayList<Global.ClusterLayeredBean>>() {
            }.getType();
            CLUSTER_FILTER_LIST = new Gson().fromJson(getLayerdValue, listType);
        } else {
            for (int i = 0; i < avlObjectList.size(); i++) {
                Global.ClusterLayeredBean cl = new ClusterLayeredBean();
                cl.setClusterName(avlObjectList.get(i).getAvailableObjName());
                cl.setChecked(false);
                CLUSTER_FILTER_LIST.add(cl);
            }
            String setLayerdValue = new Gson().toJson(CLUSTER_FILTER_LIST);
            Global.mApplication.myPrefs().edit().putString(Global.FILTERED_CLUSTER_LAYER, setLayerdValue).apply();
        }
        return CLUSTER_FILTER_LIST;
    }

    /**
     * Gives every object the plot flag that the FILTERED_LAYERD preference holds for key. The same
     * objects are changed in place and collected into a new list. Like the other synchronized
     * statics here, it locks on Global.class.
     */
    public static synchronized ArrayList<MapObjectVehicle> listDataWithPlotMarker(ArrayList<MapObjectVehicle> newVehicleToMap, String key) {
        ArrayList<MapObjectVehicle> arrayList = new ArrayList<>();
        boolean check = isLayerMapDetailPref(key);
        try {
            for (MapObjectVehicle mapWithPlotMarker : newVehicleToMap) {
                mapWithPlotMarker.setPlotMarker(check);
                arrayList.add(mapWithPlotMarker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Keeps only objects whose latitude and longitude are both non-zero; for example, (0.0, 10.0)
     * is dropped. A null or non-numeric coordinate throws, and the list returned holds only the
     * objects kept before it.
     */
    public static synchronized ArrayList<MapObjectVehicle> removeZeroLatLngVehicleWithPlotMarker(ArrayList<MapObjectVehicle> newVehicleToMap) {
        ArrayList<MapObjectVehicle> arrayList = new ArrayList<>();
        try {
            for (MapObjectVehicle mapWithPlotMarker : newVehicleToMap) {
                if (!(Double.parseDouble(mapWithPlotMarker.getLatitude()) == 0.0) && !(Double.parseDouble(mapWithPlotMarker.getLongitude()) == 0.0)) {
                    arrayList.add(mapWithPlotMarker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * When no layer list is stored, only the vehicle layer is plotted. Otherwise the stored
     * checked flag for key is used, and a key that is not in the list gives false. As a side
     * effect it replaces Global.layerdList.
     */
    private static synchronized boolean isLayerMapDetailPref(String key) {
        boolean check = false;
        String getLayerdValue = Global.mApplication.myPrefs().getString("FILTERED_LAYERD", "");
        if (getLayerdValue.isEmpty() || getLayerdValue.equalsIgnoreCase("[]")) {
            if (key.equalsIgnoreCase(Global.VEHICLE.toLowerCase())) {
                check = true;
            }
        } else {
            if (!TextUtils.isEmpty(getLayerdValue)) {
                // Strings of three characters or fewer are not parsed and leave check false.
                if (getLayerdValue.length() > 3) {
                    Type listType = new TypeToken<ArrayList<Global.LayerdBean>>() {
                    }.getType();
                    Global.layerdList = new Gson().fromJson(getLayerdValue, listType);
                    for (int i = 0; i < Global.layerdList.size(); i++) {
                        // The loop does not break, so if two entries have the same name, the last
                        // one wins.
                        if (Global.layerdList.get(i).getLayerName().equalsIgnoreCase(key)) {
                            check = Global.layerdList.get(i).isChecked();
                        }
                    }
                }
            }
        }
        return check;
    }

    /**
     * When the list size is unchanged, objects are paired by index and each new object takes the
     * showing flag of the old one at the same position, so both lists must be in the same order.
     * When the size changed, every object is shown. Every object also gets the plot flag for key.
     */
    public static synchronized ArrayList<MapObjectVehicle> autoRefreshWithNewPositionVehicle(ArrayList<MapObjectVehicle> newVehicleToMap, ArrayList<MapObjectVehicle> oldVehicleToMap, String key) {
        ArrayList<MapObjectVehicle> arrayList = new ArrayList<>();
        MapObjectVehicle getMarker;
        boolean check = isLayerMapDetailPref(key);
        try {
            if (newVehicleToMap.size() == oldVehicleToMap.size()) {
                // If FILTERED_HASH_MAP holds no list, or an empty one, for key, the exception is
                // caught before the loop and an empty list is returned.
                FILTERED_HASH_MAP.get(key).get(0).setListFiltered(false);
                for (int i = 0; i < oldVehicleToMap.size(); i++) {
                    getMarker = newVehicleToMap.get(i);
                    getMarker.setShowing(oldVehicleToMap.get(i).isShowing());
                    getMarker.setPlotMarker(check);
                    arrayList.add(getMarker);
                }
            } else {
                for (int i = 0; i < newVehicleToMap.size(); i++) {
                    getMarker = newVehicleToMap.get(i);
                    getMarker.setPlotMarker(check);
                    getMarker.setShowing(true);
                    arrayList.add(getMarker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Counts the objects flagged as showing, marks every object filtered only when all of them are
     * showing, stores the list in FILTERED_HASH_MAP under key, and makes the layer visible only
     * when at least one object shows. Example: 3 of 5 showing sets filtered false, keeps the layer
     * visible and returns 3.
     */
    public static int sizeOfList(String key, ArrayList<MapObjectVehicle> oldVehicleToMap) {
        ArrayList<MapObjectVehicle> arrayList = new ArrayList<>();
        int countSelectedItem = 0;
        for (MapObjectVehicle item : oldVehicleToMap) {
            if (item.isShowing()) {
                countSelectedItem++;
            }
        }

        // An empty list counts as fully showing, so it is marked filtered true, while the count of
        // 0 below hides the layer.
        if (countSelectedItem < oldVehicleToMap.size()) {
            arrayList.addAll(setFilteredTrueFalse(oldVehicleToMap, false));
        } else {
            arrayList.addAll(setFilteredTrueFalse(oldVehicleToMap, true));
        }
        if (Global.FILTERED_HASH_MAP != null) {
            Global.FILTERED_HASH_MAP.remove(key);
            Global.FILTERED_HASH_MAP.put(key, arrayList);
        }

        if (countSelectedItem == 0) {
            ArrayList<AvailableObjectDTO> avlCustomObjectListOne = new ArrayList<>();
            // The copy holds the same DTO objects, so the visibility change applies to them in
            // place; only the list container is replaced.
            avlCustomObjectListOne.addAll(Global.avlCustomObjectList);
            for (AvailableObjectDTO getSharedMapObj : avlCustomObjectListOne) {
                if (getSharedMapObj.getAvailableObjName().equalsIgnoreCase(key)) {
                    getSharedMapObj.setAvailableObjVisible(false);
                }
            }
            Global.avlCustomObjectList = new ArrayList<>();
            Global.avlCustomObjectList.addAll(avlCustomObjectListOne);

        } else {
            ArrayList<AvailableObjectDTO> avlCustomObjectListOne = new ArrayList<>();
            avlCustomObjectListOne.addAll(Global.avlCustomObjectList);
            for (AvailableObjectDTO getSharedMapObj : avlCustomObjectListOne) {
                if (getSharedMapObj.getAvailableObjName().equalsIgnoreCase(key)) {
                    getSharedMapObj.setAvailableObjVisible(true);
                }
            }
            Global.avlCustomObjectList = new ArrayList<>();
            Global.avlCustomObjectList.addAll(avlCustomObjectListOne);
        }
        return countSelectedItem;
    }

    /**
     * Sets the filtered flag on every object and returns the same list, not a copy.
     */
    private static ArrayList<MapObjectVehicle> setFilteredTrueFalse(ArrayList<MapObjectVehicle> newVehicleToMap, boolean set) {
        for (int i = 0; i < newVehicleToMap.size(); i++) {
            MapObjectVehicle getObj = newVehicleToMap.get(i);
            getObj.setListFiltered(set);
        }
        return newVehicleToMap;
    }

    /**
     * Names are sorted by String's natural order, which is case-sensitive, so upper-case initials
     * sort before lower-case ones.
     */
    public static List<String> getAvlNameSpinnerList(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible()) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        Collections.sort(avlListString);
        return avlListString;
    }

       /*
     * Set array list for layerd view
     * */

    public static class LayerdBean {
        /**
         * Gson writes these field names as the JSON keys stored under FILTERED_LAYERD, so renaming
         * a field makes the saved layer choices unreadable.
         */
        private String layerName;
        private boolean isChecked;

        public String getLayerName() {
            return layerName;
        }

        public void setLayerName(String layerName) {
            this.layerName = layerName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /*
     * Set array list for layerd cluster view
     * */

    public static class ClusterLayeredBean {
        /**
         * Gson writes these field names as the JSON keys stored under FILTERED_CLUSTER_LAYER, so
         * renaming a field makes the saved cluster choices unreadable.
         */
        private String clusterName;
        private boolean isChecked;

        public String getClusterName() {
            return clusterName;
        }

        public void setClusterName(String clusterName) {
            this.clusterName = clusterName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * Builds one entry per object, in list order, with checked copied from the object's visible
     * flag.
     */
    public static List<Global.LayerdBean> getAvlNameLayerdList(List<AvailableObjectDTO> avlCustomObjectList) {
        List<Global.LayerdBean> list = new ArrayList<>();
        for (int i = 0; i < avlCustomObjectList.size(); i++) {
            Global.LayerdBean lb = new Global.LayerdBean();
            lb.setChecked(avlCustomObjectList.get(i).isAvailableObjVisible());
            lb.setLayerName(avlCustomObjectList.get(i).getAvailableObjName());
            list.add(lb);
        }
        return list;
    }

    /**
     * Builds one entry per object, in list order, with checked copied from the object's visible
     * flag.
     */
    public static List<Global.ClusterLayeredBean> getAvlNameClusterLayeredList(List<AvailableObjectDTO> avlCustomObjectList) {
        List<Global.ClusterLayeredBean> list = new ArrayList<>();
        for (int i = 0; i < avlCustomObjectList.size(); i++) {
            Global.ClusterLayeredBean clc = new ClusterLayeredBean();
            clc.setChecked(avlCustomObjectList.get(i).isAvailableObjVisible());
            clc.setClusterName(avlCustomObjectList.get(i).getAvailableObjName());
            list.add(clc);
        }
        return list;
    }

    /**
     * "Address" is always the first entry, followed by the visible layer names in list order,
     * unsorted.
     */
    public static List<String> getAvlNameSpinnerListForNearestVehicle(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        /*find address nearest from location point*/
        avlListString.add("Address");
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible()) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * Visible layer names except Location, in list order.
     */
    public static List<String> getAvlNameSpinnerListWithoutLocation(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && !getName.getAvailableObjName().equalsIgnoreCase(LOCATION)) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * Yields at most the visible Vehicle layer name, or an empty list.
     */
    public static List<String> getAvlNameSpinnerListWithVehicle(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && getName.getAvailableObjName().equalsIgnoreCase(VEHICLE)) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * ROUTE always comes first, followed by the visible Vehicle and Worker names in list order.
     */
    public static List<String> getAvlNameSpinnerListForWorkStatus(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        avlListString.add(ROUTE);
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && (getName.getAvailableObjName().equalsIgnoreCase(VEHICLE) || getName.getAvailableObjName().equalsIgnoreCase(WORKER))) {
                avlListString.add(getName.getAvailableObjName());
            }
        }

        return avlListString;
    }

    /**
     * REPORT_TYPE always comes first, followed by every visible layer name except Location.
     */
    public static List<String> getAvlNameSpinnerListForReport(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        avlListString.add(REPORT_TYPE);
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && !getName.getAvailableObjName().equalsIgnoreCase(LOCATION)) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * Visible Vehicle and Worker names only, in list order.
     */
    public static List<String> getAvlNameSpinnerListWithVehWorker(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && (getName.getAvailableObjName().equalsIgnoreCase(VEHICLE) || getName.getAvailableObjName().equalsIgnoreCase(WORKER))) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * Gives the same result as getAvlNameSpinnerListWithVehicle: the visible Vehicle name or
     * nothing.
     */
    public static List<String> getAvlNameSpinnerListWithVehOnly(List<AvailableObjectDTO> avlCustomObjectList) {
        List<String> avlListString = new ArrayList<>();
        for (AvailableObjectDTO getName : avlCustomObjectList) {
            if (getName.isAvailableObjVisible() && getName.getAvailableObjName().equalsIgnoreCase(VEHICLE)) {
                avlListString.add(getName.getAvailableObjName());
            }
        }
        return avlListString;
    }

    /**
     * Returns null for a null list. Only objects flagged as showing go into the adapter, so
     * spinner position i refers to the i-th showing object, not to mapObjList.get(i).
     */
    public static ArrayAdapter<String> myGlobalVehSpinnerAdapter(Activity context,
                                                                 ArrayList<MapObjectVehicle> mapObjList) {

        if (mapObjList != null) {
            ArrayList<MapObjectVehicle> listModifyCurrent = new ArrayList<>();
            for (int i = 0; i < mapObjList.size(); i++) {
                if (mapObjList.get(i).isShowing()) {
                    listModifyCurrent.add(mapObjList.get(i));
                }
            }

            // Items with an empty name show their vehicle name.
            String[] spinnerArray = new String[listModifyCurrent.size()];

            for (int i = 0; i < listModifyCurrent.size(); i++) {
                if (!TextUtils.isEmpty(listModifyCurrent.get(i).getName())) {
                    spinnerArray[i] = listModifyCurrent.get(i).getName();
                } else {
                    spinnerArray[i] = listModifyCurrent.get(i).getVehicleName();
                }
            }

            ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, spinnerArray);
            simpleAdapter.setDropDownViewResource(R.layout.spinner_item);
            return simpleAdapter;
        }
        return null;
    }

    /**
     * Returns null for a null list. Each slot gets either the alert name or the vehicle name; an
     * entry with an empty name leaves a null slot in the array at its position.
     */
    public static ArrayAdapter<String> alertVehSpinnerAdapter(Activity context,
                                                              ArrayList<SEAlertsDTO> alertList,
                                                              boolean isAlertName) {

        if (alertList != null) {
            String[] spinnerArray = new String[alertList.size()];

            for (int i = 0; i < alertList.size(); i++) {
                if (isAlertName) {
                    if (!TextUtils.isEmpty(alertList.get(i).getAlertName())) {
                        spinnerArray[i] = alertList.get(i).getAlertName();
                    }
                } else {
                    if (!TextUtils.isEmpty(alertList.get(i).getVehicleName())) {
                        spinnerArray[i] = alertList.get(i).getVehicleName();
                    }
                }
            }

            ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, spinnerArray);
            simpleAdapter.setDropDownViewResource(R.layout.spinner_item);
            return simpleAdapter;
        }
        return null;
    }

    /**
     * Sets the plot flag on every object in place and returns the same list.
     */
    public static ArrayList<MapObjectVehicle> setFilteredLayerCheckboxTrueFalse(ArrayList<MapObjectVehicle> newVehicleToMap, boolean set) {
        for (int i = 0; i < newVehicleToMap.size(); i++) {
            MapObjectVehicle getObj = newVehicleToMap.get(i);
            getObj.setPlotMarker(set);
        }
        return newVehicleToMap;
    }


    /**
     * The bitmap takes the drawable's intrinsic size. When setFullWeight is false, the drawable is
     * drawn into the top-left two-thirds only; with integer division, a 50x50 drawable gets 33x33
     * bounds, leaving a transparent margin.
     */
    public static Bitmap getBitmapFromVectorDrawable(VectorMasterDrawable d, boolean setFullWeight) {
        Drawable drawable = d;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(d)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (setFullWeight) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        } else {
            drawable.setBounds(0, 0, canvas.getWidth() * 2 / 3, canvas.getHeight() * 2 / 3);
        }
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the resource at its intrinsic size onto a new ARGB bitmap. Below Lollipop the drawable
     * is wrapped and mutated before drawing.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Fetches one layer's object list and stores it in mapObjVehicleHashMap under key. The reply
     * is unpacked, placeholders are filled, objects are tagged with key as icon name and sorted by
     * name. The showing flags are then carried over from FILTERED_HASH_MAP for the same user, or
     * layer visibility is reset for a new one. Errors are only logged, and a non-SUCCESS reply
     * changes nothing.
     */
    public static void callWebServiceSEObjectList(final String key) {
        final SoapObject objModel = WebService.InvokeMethod("getSEObjectList");
        if (objModel != null) {
            // Unlike callWebServicePingUpdate, the result is read by position 0 rather than by
            // name.
            String myString = objModel.getProperty(0).toString();
            Log.i(TAG, myString);
            ArrayList<MapObjectVehicle> arrayMapVehicleList = new ArrayList<>();
            if (myString.startsWith("SUCCESS")) {
                try {

                    final String myData = myString.split("[\\|]")[1];

                    String decomObject;

                    decomObject = decompress(myData);
                    Log.i(TAG, key + decomObject);

                    Type listType = new TypeToken<ArrayList<MapObjectVehicle>>() {
                    }.getType();
                    Gson gson = new Gson();

                    // If convertedResultJsonArrayMap fails it returns "", and the size call below
                    // then throws into the catch, so nothing is stored.
                    arrayMapVehicleList = gson.fromJson(convertedResultJsonArrayMap(decomObject), listType);


                    if (arrayMapVehicleList.size() > 0) {
                        // An empty reply stores nothing, so the layer keeps its previous list.
                        // Sorting before the merge matters, because
                        // autoRefreshWithNewPositionVehicle pairs old and new objects by index.
                        ArrayList<MapObjectVehicle> getList = setCurrentItemintoList(arrayMapVehicleList, key);

                        /**
                         * Sort the vehicle array*/
                        Collections.sort(getList, new VehicleComparator());

                        /* when user logout the take the user info for relogin */
                        final String lastInfo = Global.mApplication.myPrefs().getString("LAST_USER_INFO", "");
                        // The same user as at the last reset: saved layer visibility is restored
                        // and earlier showing flags are kept where possible.
                        if (Global.userInfo.getUsername().equalsIgnoreCase(lastInfo)) {

                            /*shared preferences*/
                            Gson gson1 = new Gson();

                            final String getAvlListString = Global.mApplication.myPrefs().getString("FILTERED_AVL_LIST", "");

                            if (!TextUtils.isEmpty(getAvlListString)) {
                                Type layerdListType = new TypeToken<ArrayList<AvailableObjectDTO>>() {
                                }.getType();
                                List<AvailableObjectDTO> getLayerdList = gson1.fromJson(getAvlListString, layerdListType);
                                // An empty saved list leaves the current avlCustomObjectList as it
                                // is.
                                if (getLayerdList.size() > 0) {
                                    Global.avlCustomObjectList = new ArrayList<>();
                                    Global.avlCustomObjectList.addAll(getLayerdList);
                                }
                            }

                            // Filter Hash Map obtained from store layers
                            if ((Global.FILTERED_HASH_MAP != null) && (Global.FILTERED_HASH_MAP.size()==Global.avlCustomObjectList.size())){
                                // Taken only when FILTERED_HASH_MAP has exactly one entry per
                                // layer. A layer missing from the map would make addAll throw,
                                // which is caught, and nothing is stored.
                                ArrayList<MapObjectVehicle> getListData = new ArrayList<>();
                                getListData.addAll(Global.FILTERED_HASH_MAP.get(key));
                                Global.mapObjVehicleHashMap.put(key, autoRefreshWithNewPositionVehicle(getList, getListData, key));
                            } else {
                                Global.mapObjVehicleHashMap.put(key, listDataWithPlotMarker(getList, key));
                            }

                        } else {
                            // A different user: the sorted list is stored without plot flags, and
                            // every available layer is made visible again.
                            Global.mapObjVehicleHashMap.put(key, getList);

                            Global.avlCustomObjectList = new ArrayList<>();
                            for (int i = 0; i < Global.availableObjectList.size(); i++) {
                                AvailableObjectDTO aObj = new AvailableObjectDTO();
                                aObj.setAvailableObjName(Global.availableObjectList.get(i));
                                aObj.setAvailableObjVisible(true);
                                Global.avlCustomObjectList.add(aObj);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends key through setExtra before calling getSEObjectList and returns the route rows with
     * their snippets filled. A non-SUCCESS reply or a failed conversion returns an empty list.
     */
    public static ArrayList<LiveRouteDTO> callWebServiceSEObjectListRoute(String key) {
        WebService.setExtra(key);
        ArrayList<LiveRouteDTO> routes = new ArrayList<>();
        final SoapObject objModel = WebService.InvokeMethod("getSEObjectList");
        if (objModel != null) {
            String myString = objModel.getProperty(0).toString();
            if (myString.startsWith("SUCCESS")) {
                try {
                    final String myData = myString.split("[\\|]")[1];
                    String decomObject;

                    decomObject = decompress(myData);
                    Type listType = new TypeToken<ArrayList<LiveRouteDTO>>() {
                    }.getType();
                    Gson gson = new Gson();
                    routes = gson.fromJson(convertedResultJsonArrayWORK(decomObject), listType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return routes;
    }

    /**
     * Lower-cases key and sets it as the current icon on every object in place; the same list is
     * returned.
     */
    public static ArrayList<MapObjectVehicle> setCurrentItemintoList(ArrayList<MapObjectVehicle> arrayMapVehicleList, String key) {
        key = key.toLowerCase();
        for (int ii = 0; ii < arrayMapVehicleList.size(); ii++) {
            MapObjectVehicle item = arrayMapVehicleList.get(ii);
            item.setCurrentIcon(key);
        }
        return arrayMapVehicleList;
    }

    /**
     * Icon numbers 1 to 61 map to the drawable st_<number>, while 0 and 62 or more fall back to
     * st_23. Examples: 7 gives st_7 and 62 gives st_23. getIdentifier returns 0 when no drawable
     * has the built name.
     */
    public static int setIconDrawable(MapObjectVehicle getMapObj, Context context) {
        String resourceName = "st_23";
        int drawableId;
        if (getMapObj.getIconNumber() == 0 || getMapObj.getIconNumber() >= 62) {
            drawableId = context.getResources().getIdentifier("insight.streeteagle.m:drawable/" + resourceName, null, null);
        } else {
            resourceName = getMapObj.getIconNumber() == 0 ? "st_" + getMapObj.getDefaultIconNumber() : "st_" + getMapObj.getIconNumber();
            drawableId = context.getResources().getIdentifier("insight.streeteagle.m:drawable/" + resourceName, null, null);
        }
        return drawableId;
    }

    /**
     * Orders by trimmed name using String's case-sensitive compareTo; an object with a null name
     * throws during sorting.
     */
    public static class VehicleComparator implements Comparator<MapObjectVehicle> {
        @Override
        public int compare(MapObjectVehicle cb1, MapObjectVehicle cb2) {
            return (cb1.name.trim().compareTo(cb2.name.trim()));
        }
    }

    /**
     * Replaces [field] placeholders in the snippet with the object's values*/
    public static String getSnippetValueConverter(String snippet, MapObjectVehicle getMapObj) {
        // [address] is resolved as in the JSON converters, but an empty geocode result shows
        // "Retrieving..." instead of "". Every other field is printed as a UTC timestamp in local
        // time.
        if (!TextUtils.isEmpty(snippet)) {
            Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
            if (snippet.contains("[")) {
                while (matcher.find()) {
                    try {
                        String key = matcher.group(1);
                        // getField finds only public fields and matches the name exactly, case
                        // included. A missing field is logged and its placeholder stays in the
                        // text.
                        Field f = getMapObj.getClass().getField(key);
                        f.setAccessible(true);
                        // A field holding null throws NullPointerException here, and it leaves the
                        // method because only the three checked exceptions are caught.
                        String value = f.get(getMapObj).toString();
                        String addressChecker = "";
                        if (key.equalsIgnoreCase("address")) {
                            String GMTDay = getMapObj.getLastUpdateGMT();
                            String utcDateTime = getMapObj.getAddressDate();
                            double latitude = Double.parseDouble(getMapObj.getLatitude());
                            double longitude = Double.parseDouble(getMapObj.getLongitude());

                            boolean isNewGeo = getNewDateFormat(GMTDay, utcDateTime);
                            if (isNewGeo) {
                                addressChecker = addGeocodeAddress(latitude, longitude);
                                if (TextUtils.isEmpty(addressChecker)) {
                                    addressChecker = "Retrieving...";
                                }
                            } else {
                                addressChecker = getMapObj.getAddress();
                            }
                        } else {
                            if (!TextUtils.isEmpty(value)) {
                                addressChecker = getNewDateFormate(value);
                            }
                        }
                        snippet = snippet.replace("[" + key + "]", addressChecker);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return snippet;
    }

    /**
     * Rewrites each job's snippet in place through reflection and returns the same job objects in
     * a new list.
     */
    public static ArrayList<JobObject> getNewJobObjectList(ArrayList<JobObject> jobDataList) {
        ArrayList<JobObject> tempList = new ArrayList<>();
        for (JobObject item : jobDataList) {
            String snippetValue = getSnippetValueConverter(item.getSnippet(), item);
            item.setSnippet(snippetValue);
            tempList.add(item);
        }
        return tempList;
    }

    /**
     * Every placeholder field is read by reflection and formatted as a timestamp, so a field that
     * is not a date becomes "". A missing field leaves its placeholder in the text, and a null
     * field value throws out of the method.
     */
    public static String getSnippetValueConverter(String snippet, JobObject getJobObj) {
        if (!TextUtils.isEmpty(snippet)) {
            Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(snippet);
            if (snippet.contains("[")) {
                while (matcher.find()) {
                    try {
                        String key = matcher.group(1);
                        Field f = getJobObj.getClass().getField(key);
                        f.setAccessible(true);
                        String val = f.get(getJobObj).toString();
                        if (!TextUtils.isEmpty(val)) {
                            val = getNewDateFormate(val);
                        }
                        snippet = snippet.replace("[" + key + "]", val);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return snippet;
    }

    /**
     * UP-SHELL LINKS*/
    public static void callWebServiceForUpShellLinks(String keyName, AppCompatActivity activity) {
        // The command, which carries the stored username and password, is set before the thread
        // starts, and the thread then invokes getGenericMethod.
        String extraValue = "UPSELL|LINK|2|" + Global.userInfo.getCustomerID() + "|" + Global.userInfo.getUsername() + "|" + Global.userInfo.getPassword() + "|" + keyName;
        WebService.setExtra(extraValue);
        new Thread(new Runnable() {
            public void run() {
                try {
                    SoapObject objModel = WebService.InvokeMethod("getGenericMethod");
                    if (objModel != null) {
                        String status = objModel.getProperty("getGenericMethodResult").toString();
                        // The split runs before the SUCCESS check, so a reply with no pipe throws;
                        // the exception is caught and no dialog is shown.
                        final String url = status.split("[\\|]")[1];
                        if (status.startsWith("SUCCESS")) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole status string is passed on, and showDialogMsg
                                    // splits it again to read fields 1 to 4.
                                    showDialogMsg(status);
                                }
                            });

                        } else {
                            // The regex removes every -, +, ^, ;, { and } character from the
                            // second field before it is shown as the alert message.
                            String getUrl = url.replaceAll("[-+^;{}]*", "");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    alertDialog.setTitle(activity.getString(R.string.title_info));
                                    alertDialog.setMessage(getUrl).setPositiveButton(R.string.ok, null).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Expects pipe fields body, button text, button link and title at positions 1 to 4, for
     * example "SUCCESS|body|Open|link|Title". drawerAct must be set, and the method must run on
     * the UI thread.
     */
    public static void showDialogMsg(String getMessage) {
        String dialogBody = "";
        String buttonText = "";
        String buttonLink = "";
        String title = "";

        String[] messageArray = getMessage.split("[\\|]");
        // With fewer than five fields, every text and the link stay empty, but the dialog is still
        // shown.
        if (messageArray.length > 4) {
            dialogBody = messageArray[1];
            buttonText = messageArray[2];
            buttonLink = messageArray[3];
            title = messageArray[4];
        }

        final String buttonLinkURL = buttonLink;

        final Dialog dialog = new Dialog(drawerAct);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.up_shell_link);
        // Because the dialog cannot be cancelled, tv_close is the only way to dismiss it.
        dialog.setCancelable(false);

        TextView dialog_body = dialog.findViewById(R.id.dialog_body);
        TextView lbl_ok_button = dialog.findViewById(R.id.lbl_ok_button);
        TextView tv_close = dialog.findViewById(R.id.tv_close);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);

        lbl_ok_button.setText(buttonText);
        dialog_body.setText(dialogBody);
        dialog_title.setText(title);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lbl_ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the link leaves the dialog open behind the launched activity.
                drawerAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLinkURL)));
            }
        });

        dialog.show();
    }

    /**
     * Sets isPermissionAllow to false before the alert appears. drawerAct must be set, and the
     * method runs on the calling thread.
     */
    public static void showDialogNoPermission(String title) {
        isPermissionAllow = false;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(drawerAct);
        alertDialog.setTitle(title);
        alertDialog.setMessage(drawerAct.getString(R.string.no_permission)).setPositiveButton(R.string.close, null).show();
    }

    /**
     * Does nothing when no view has focus, since there is no window token to pass.
     */
    public static void hideSoftKeyboard(AppCompatActivity ac) {
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ac.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Maps the heading from "from" to "to" onto eight 45-degree sectors centred on the compass
     * points. Examples: 30 degrees gives NE, -100 gives W, and exactly -157.5 gives S because the
     * S test comes before SW. Every real heading falls in some sector, so UNKNOWN comes back only
     * for NaN.
     */
    public static LocationDirection direction(LatLng from, LatLng to) {

        LocationDirection direction = LocationDirection.UNKNOWN;

        double heading = SphericalUtil.computeHeading(from, to);

        if (heading >= 0 && heading < 22.5 || heading < 0 && heading >= -22.5) {
            direction = LocationDirection.N;
        } else if (heading >= 22.5 && heading < 67.5) {
            direction = LocationDirection.NE;
        } else if (heading >= 67.5 && heading < 112.5) {
            direction = LocationDirection.E;
        } else if (heading >= 112.5 && heading < 157.5) {
            direction = LocationDirection.SE;
        } else if (heading >= 157.5 || heading <= -157.5) {
            direction = LocationDirection.S;
        } else if (heading >= -157.5 && heading < -112.5) {
            direction = LocationDirection.SW;
        } else if (heading >= -112.5 && heading < -67.5) {
            direction = LocationDirection.W;
        } else if (heading >= -67.5 && heading < -22.5) {
            direction = LocationDirection.NW;
        }

        return direction;
    }

    /**
     * Eight compass points plus UNKNOWN, the value direction starts from and returns when no
     * sector matches.
     */
    public enum LocationDirection {

        UNKNOWN,
        N,
        NE,
        E,
        SE,
        S,
        SW,
        W,
        NW
    }

}
