/*
 * Shows a loading screen that either opens the log-in screen after a two-second delay or, when
 * auto-login is saved and the device is online, checks storage and then location permission and
 * logs in on a worker thread. run() calls checkUserLogin to verify the stored credentials with
 * getUserInfo. filterVehicles then loads role permissions, upsell links, available object names
 * and groups into Global. Results come back to the main thread through handler, which shows
 * myResult in a dialog when loginFailed is set. On success the drawer screen starts and this
 * activity finishes. The static flags and credential strings are shared by both threads.
 */
package insight.streeteagle.m.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.AppState;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.global.MarshmallowPermissions;
import insight.streeteagle.m.lodingLibs.lodingViews.LoadingIndicator;
import insight.streeteagle.m.objects.AvailableObjectDTO;
import insight.streeteagle.m.objects.GroupInfoBean;
import insight.streeteagle.m.objects.UserInfo;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.ksoap2.serialization.SoapObject;

public class SplashScreen extends AppCompatActivity implements Runnable {

    private AppCompatActivity me;
    /**
     * The error text for the failure dialog, taken from the part of a server reply after its first
     * pipe.
     */
    private static String myResult = "";
    private boolean autoLogin = false;
    private LoadingIndicator loadingIndicator;
    /**
     * Set before login starts and cleared on each failure path.
     */
    private static boolean beenHere;
    private static boolean loginFailed;
    private static String deviceInfo = "";
    private static String myUsername = "";
    private static String myPassword = "";

    /**
     * Milliseconds to wait before the log-in screen opens.
     */
    private static int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen_redesign);
        Global.setOrientationOnTab(this);
        Global.mApplication = (AppState) this.getApplicationContext();
        me = this;
        autoLogin = Global.mApplication.myPrefs().getBoolean("autoLogin", false);

        loadingIndicator = findViewById(R.id.loadingViewSplash);
        loadingIndicator.setIndicator("BallSpinFadeLoaderIndicator");
        loadingIndicator.show();

        ApplicationLogs.appendLogInFile(this.toString(), "onCreate()");

        // Without saved auto-login, or while offline, the app goes straight to the delayed log-in
        // screen and no permissions are asked for here.
        if (autoLogin && Global.isOnline()) {

            checkPermisstionForStorage();

        } else {
            goTOloginScreen();
        }
    }

    private void goTOloginScreen() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Records in UserPreferences that the splash has been shown, then finishes so that
                // Back from the log-in screen does not return here.
                SharedPreferences skipSplash = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);//creating shared preference
                skipSplash.edit().putBoolean("skipSplash", true).apply();
                Intent i = new Intent(me, LoginScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This class asks for both storage and location with code 57, and code 56 is handled the
        // same way. A grant re-enters the storage check, which passes and falls through to the
        // location check. So a location grant leads on to performLogin.
        switch (requestCode) {
            case 56: {
                // If request is cancelled, the result arrays are empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkPermisstionForStorage();
                    } else {
                        // Asked again, a refusal would come straight back: the log-in screen
                        // asks for it with its reason instead.
                        goTOloginScreen();
                    }
                }
                return;
            }
            case 57: {
                // If request is cancelled, the result arrays are empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkPermisstionForStorage();
                    } else {
                        // Asked again, a refusal would come straight back: the log-in screen
                        // asks for it with its reason instead.
                        goTOloginScreen();
                    }
                }
                return;
            }
        }
    }

    /**
     * The first step of a chain: storage, then location, then login. Each missing permission stops
     * the chain until the result callback restarts it.
     */
    private void checkPermisstionForStorage() {
        final MarshmallowPermissions mp = new MarshmallowPermissions(this);
        if (!mp.checkPermissionForExternalStorage()) {
            mp.requestPermissionForExternalStorage(57);
        } else {
            checkPermisstionMap();
        }
    }

    private void checkPermisstionMap() {
        final MarshmallowPermissions mp = new MarshmallowPermissions(this);
        if (!mp.checkPermissionForLocation()) {
            mp.requestPermissionForLocation(57);
        } else {
            beenHere = true;
            performLogin();
        }
    }

    /**
     * Re-checks auto-login and connectivity, because a permission answer can arrive long after
     * onCreate's check.
     */
    private void performLogin() {
        if (autoLogin && Global.isOnline()) {
            try {
                Global.userInfo = new UserInfo();
                loadingIndicator.setVisibility(View.VISIBLE);
                if (Global.mApplication == null) {
                    Global.mApplication = (AppState) this.getApplicationContext();
                }
                if (Global.mApplication.myPrefs() != null) {
                    // Reloads the credentials, using guest as the default for any missing value,
                    // before the worker thread reads these static fields.
                    myUsername = Global.mApplication.myPrefs().getString("username", "guest");
                    myPassword = Global.mApplication.myPrefs().getString("password", "guest");
                    deviceInfo = Global.mApplication.myPrefs().getString("user_device_info", "guest");
                    autoLogin = Global.mApplication.myPrefs().getBoolean("autoLogin", false);
                    ApplicationLogs.appendLogInFile(deviceInfo);
                }
                // The web service calls block on the network, so they run on a separate thread.
                // Android forbids network access on the main thread.
                new Thread(this).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
       } else {
            // With auto-login off or no connection, an error dialog is shown, and its OK button
            // closes this screen.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(me);
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(R.string.error);
            alertDialog.setPositiveButton("OK", dialogButtonClickListner);
            alertDialog.show();
        }
    }

    private boolean checkUserLogin() {
        try {
            loginFailed = false;
            // The credentials are placed on the fresh UserInfo before getUserInfo is called.
            Global.userInfo.setUsername(myUsername);
            Global.userInfo.setPassword(myPassword);
            SoapObject soapObjectCheckUN = WebService.InvokeMethod("getUserInfo");
            String checkUserResult = soapObjectCheckUN.getProperty("getUserInfoResult").toString();
            // A success reply has the form SUCCESS|json. The second part is parsed into a new
            // UserInfo, which replaces the one holding the credentials.
            if (checkUserResult.startsWith("SUCCESS")) {
                String[] resultPer = checkUserResult.split("[\\|]");
                String userInfo = resultPer[1];
                Gson gson = new Gson();
                Global.userInfo = gson.fromJson(userInfo, UserInfo.class);
                // LAST_USER_INFO keeps the first user who logged in. If a later login is for a
                // different user, ignoring case, removeSharePreferences is called. For example,
                // stored alice with a login as Bob clears the preferences, while a login as Alice
                // does not.
                String lastUsername = Global.mApplication.myPrefs().getString("LAST_USER_INFO", "");
                if (TextUtils.isEmpty(lastUsername)) {
                    Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();
                }
                if (!(Global.mApplication.myPrefs().getString("LAST_USER_INFO", "")).equalsIgnoreCase(Global.userInfo.getUsername())) {
                    Global.removeSharePreferences();
                }
                return true;
            } else {
                // On failure, the reply's second part becomes the dialog message shown by handler.
                String[] res = checkUserResult.split("[\\|]");
                myResult = res[1];
                beenHere = false;
                return false;
            }
         } catch (Exception e) {
            // A dialog is built only for exceptions that carry a message. Every exception still
            // makes the login fail.
            if (e.getMessage() != null) {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(me);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Unable to login. Please try again or contact RoadHawk if this is a reoccuring issue.");
                    alertDialog.setPositiveButton("OK", dialogButtonClickListner);
                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                beenHere = false;
             }
            return false;
        }
    }

    /**
     * Every error dialog here uses this listener, so pressing OK ends the splash screen.
     */
    DialogInterface.OnClickListener dialogButtonClickListner = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {
                    SplashScreen.this.finish();
            }
        }
    };

    @Override
    public void run() {

        // Runs on the worker thread started by performLogin.
        if (checkUserLogin()) {
            SharedPreferences prefs = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the trimmed username, the password and the auto-login flag in UserPreferences,
            // so the next start can log in again without the log-in screen.
            editor.putString("username", myUsername.trim());
            editor.putString("password", myPassword);
            editor.putBoolean("autoLogin", true).apply();
            filterVehicles();
            // Posts to the main thread. The dialog only appears if filterVehicles has set
            // loginFailed.
            handler.sendEmptyMessage(0);
            Global.waitFor(1L);
            // The app continues only when filterVehicles succeeded. Otherwise the dialog posted
            // above ends the screen.
            if (!loginFailed) {
                FirebaseCrashlytics.getInstance().setUserId(Global.userInfo.getUsername());
                FirebaseCrashlytics.getInstance().setCustomKey("last_UI_action", "logged_in");
                // A new token is fetched only when the Play Services check passes. If it fails,
                // regid keeps any earlier value, and that value is still sent.
                if (Global.mApplication.checkPlayServices(me)) {
                    Global.mApplication.regid = FirebaseInstanceId.getInstance().getToken();
                }
                if (Global.mApplication.regid != null) {
                    Global.registrationID = Global.mApplication.regid;
                    Global.mApplication.sendRegistrationIdToBackend();
                }

                Intent intent = new Intent(this, DrawerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Views may only be changed on the main thread, and this code runs on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.hide();
                    }
                });
                me.finish();
            }
        } else {
            beenHere = false;
            loginFailed = true;
            handler.sendEmptyMessage(0);
        }
    }

    public void filterVehicles() {
        try {
            SoapObject soapObj = WebService.InvokeMethod("getRolePermissions");
            // A reply starting with FAIL| carries its message after the pipe. Any other reply is
            // stored as the user's permission string.
            String permissionsResult = soapObj.getProperty(0).toString();
            if (permissionsResult.startsWith("FAIL|")) {
                String[] res = permissionsResult.split("[\\|]");
                myResult = res[1];
                loginFailed = true;
                beenHere = false;
            } else {
                Global.userInfo.setPermissions(permissionsResult);
                SoapObject soapObjUpsellLinks = WebService.InvokeMethod("getUpsellLinks");
                // ksoap2 prints an empty SOAP object as anyType{}. In that case, or when the reply
                // is null, the upsell links are stored as blank.
                if(soapObjUpsellLinks != null && !soapObjUpsellLinks.toString().equalsIgnoreCase("anyType{}")) {
                    String upsellLinks = soapObjUpsellLinks.getProperty("getUpsellLinksResult").toString();
                    Global.userInfo.setUpsellLinks(upsellLinks);
                } else {
                    Global.userInfo.setUpsellLinks("blank");
                }
                // The date pattern applies to the group JSON parsed at the end of this method.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                SoapObject soapObjAvailableObjects = WebService.InvokeMethod("getAvailableObjects");
                String availableObjects = soapObjAvailableObjects.getProperty(0).toString();
                Global.availableObjectList = new ArrayList<String>();
                // The reply is a comma-separated list of names. They are passed through
                // Global.initCapital and sorted, so the spinners built from them list the names in
                // that order.
                Global.availableObjectList = Global.initCapital(Arrays.asList(availableObjects.split(",")));
                Log.i(LoginScreen.class.getSimpleName() + "Available Objects :: ", availableObjects + " and size of list :: " + Global.availableObjectList.size());
                Collections.sort(Global.availableObjectList);
                Global.avlCustomObjectList = new ArrayList<>();
                // Wraps each name in a DTO that starts visible. MessageActivity builds its
                // category spinner from this list.
                for (int i = 0; i < Global.availableObjectList.size(); i++) {
                    AvailableObjectDTO objectDTO = new AvailableObjectDTO();
                    objectDTO.setAvailableObjName(Global.availableObjectList.get(i));
                    objectDTO.setAvailableObjVisible(true);
                    Global.avlCustomObjectList.add(objectDTO);
                }
                SoapObject soapObjGroupsAvailable = WebService.InvokeMethod("getGroupsAvailable");
                String groupsAvailable = soapObjGroupsAvailable.getProperty(0).toString();
                Global.groupInfoBeanList = gson.fromJson(groupsAvailable, new TypeToken<ArrayList<GroupInfoBean>>() {
                }.getType());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            myResult = "Unable to login. Please try again or contact Examplecorp if this is a reoccurring issue.";
            loginFailed = true;
            beenHere = false;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can show
     * dialogs. When the login has not failed, it does nothing visible.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (loadingIndicator != null) {
                    beenHere = false;
                }
                if (loginFailed) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(myResult);
                    alertDialog.setPositiveButton("OK", dialogButtonClickListner);
                    alertDialog.show();
                    beenHere = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
