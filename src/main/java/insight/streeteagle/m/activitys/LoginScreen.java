/*
 * Login screen that asks for runtime permissions and then checks the user's credentials against a
 * SOAP web service on a background thread. A button click runs checkPermisstionForStorage, then
 * checkPermisstionMap, with onRequestPermissionsResult picking the chain up after each system
 * prompt, and finally performLogin. performLogin shows a progress dialog and starts a thread whose
 * body is run(): checkUserLogin, then on success saving the credentials and filterVehicles loading
 * permissions, links, objects and groups into Global. The worker and the static handler share
 * state only through the static fields, so the handler can dismiss the dialog and show myResult
 * when loginFailed is set. Auto-login from onCreate calls performLogin directly and skips the
 * permission chain.
 */
package insight.streeteagle.m.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.AppState;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.global.MarshmallowPermissions;
import insight.streeteagle.m.objects.AvailableObjectDTO;
import insight.streeteagle.m.objects.GroupInfoBean;
import insight.streeteagle.m.objects.UserInfo;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements Runnable so the activity itself serves as the body of the login thread started in
 * performLogin.
 */
public class LoginScreen extends AppCompatActivity implements Runnable {

    EditText txtUsername;
    EditText txtPassword;
    /**
     * Static so the static handler and dialogs built from the worker thread can reach the current
     * screen; onCreate sets it each time the screen is created.
     */
    private static AppCompatActivity me;
    /**
     * Set by checkUserLogin, filterVehicles and run; run reads it to decide whether to navigate,
     * and the handler reads it to decide whether to show myResult.
     */
    private static boolean loginFailed;
    private static ProgressDialog progress;
    /**
     * Copied from the text fields on the UI thread in performLogin, so the worker thread never
     * reads the views.
     */
    private static String myUsername = "";
    private static String myPassword = "";
    /**
     * Message for the handler's error dialog, normally the text after the first pipe of a failed
     * service reply.
     */
    private static String myResult = "";
    /**
     * Click guard: while true the login button does nothing. It becomes true in
     * checkPermisstionMap just before logging in, and each failure path resets it so the user can
     * retry.
     */
    private static boolean beenHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_screen);
        Global.setOrientationOnTab(this);
        // A fresh UserInfo per screen; checkUserLogin fills in the credentials and replaces the
        // object with the server's copy on success.
        Global.userInfo = new UserInfo();
        Toolbar toolbar = findViewById(R.id.toolbar);
        me = this;

        // The status bar is recolored only when the layout has a toolbar and the device runs API
        // 21 or later, where setStatusBarColor exists.
        if (toolbar != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this, insight.streeteagle.m.R.color.seDarkRed));
        }
        try {
            if (toolbar != null) {
                toolbar.setTitle("Login");
            }
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);

        findViewById(R.id.txtForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fleet-portal.example/forgotPass.aspx"));
                LoginScreen.this.startActivity(intent);
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a login is already under way, as tracked by beenHere.
                if (!beenHere) {
                    // Here either field being empty blocks the click; performLogin's own check
                    // blocks only when both are empty.
                    if (TextUtils.isEmpty(txtUsername.getText()) || TextUtils.isEmpty(txtPassword.getText())) {
                        AlertDialog.Builder errBld = new AlertDialog.Builder(me);
                        errBld.setTitle(R.string.error);
                        errBld.setMessage(R.string.myResult);
                        errBld.setPositiveButton("OK", null);
                        errBld.show();
                    } else {
                        checkPermisstionForStorage();
                    }
                }
            }
        });

        // Defaults that the saved username and password replace whenever myPrefs returns a
        // preferences object.
        txtUsername.setText("guest");
        txtPassword.setText("guest");

        if (Global.mApplication == null) {
            // The cast requires the application class to be AppState; any other application class
            // throws ClassCastException here.
            Global.mApplication = (AppState) getApplicationContext();
        }

        //retrieving user account info from preferences
        // Restore preferences

        SharedPreferences settings = Global.mApplication.myPrefs();
        boolean autoLogin = false;

        if (settings != null) {
            txtUsername.setText(Global.mApplication.myPrefs().getString("username", "guest"));
            txtPassword.setText(Global.mApplication.myPrefs().getString("password", "guest"));
            autoLogin = Global.mApplication.myPrefs().getBoolean("autoLogin", false);
        }

        // login only if internet connection is available.
        if (autoLogin && Global.isOnline()) {
            // Auto-login goes straight to performLogin without the storage and location checks and
            // without setting beenHere.
            performLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request codes match those passed by checkPermisstionMap (56) and
        // checkPermisstionForStorage (57).
        switch (requestCode) {
            // location permission
            case 56: {

                // If request is cancelled, the result arrays are empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A cancelled request arrives with empty arrays, so the length check treats it
                    // as a denial.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        performLogin();
                    } else {
                        // After a denial, a false rationale means the system will no longer show
                        // the prompt, so the user is sent to the app's settings page instead.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                            alertBuilder.setTitle("Alert");
                            alertBuilder.setMessage("You must Allow Location permission to proceed");
                            alertBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);
                            alertBuilder.show();
                        } else {

                            // Asks again; the loop ends only when the user grants the permission
                            // or stops the prompt from appearing.
                            checkPermisstionMap();
                        }
                    }
                }

            }
            break;
            // external storage permission
            case 57: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Storage granted, so the chain moves on to the location step, the last
                        // step before login.
                        checkPermisstionMap();
                    } else {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                            alertBuilder.setTitle("Alert");
                            alertBuilder.setMessage("You must Allow Storage permission to proceed");
                            alertBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);
                            alertBuilder.show();
                        } else {
                            checkPermisstionForStorage();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * First link of the chain: storage must be granted before location is checked, and location
     * before login.
     */
    private void checkPermisstionForStorage() {
        MarshmallowPermissions permissions = new MarshmallowPermissions(this);
        if (permissions.checkPermissionForExternalStorage()) {
            checkPermisstionMap();

        } else {
            permissions.requestPermissionForExternalStorage(57);
        }

    }

    private void checkPermisstionMap() {
        MarshmallowPermissions permissions = new MarshmallowPermissions(this);
        if (permissions.checkPermissionForLocation()) {
            // Set only here, once both permissions are held, so further clicks are blocked until a
            // failure path clears it.
            beenHere = true;
            performLogin();
        } else {
            permissions.requestPermissionForLocation(56);
        }

    }

    /**
     * Runs on the UI thread. It copies the credentials into the statics, then either shows an
     * error, shows the progress dialog and starts the worker, or reports no connection.
     */
    private void performLogin() {
        try {
            myUsername = txtUsername.getText().toString().trim();
            myPassword = txtPassword.getText().toString();

            if (TextUtils.isEmpty(txtUsername.getText()) && TextUtils.isEmpty(txtPassword.getText())) {
                AlertDialog.Builder errBld = new AlertDialog.Builder(me);
                errBld.setTitle(R.string.error);
                errBld.setMessage(R.string.myResult);
                errBld.setPositiveButton(R.string.ok, null);
                errBld.show();
            } else if (Global.isOnline()) {
                // Show an ASYNC progress dialog here to acknowledge that something is happening
                progress = ProgressDialog.show(me, "Please wait....", "Verifying Login Credentials", true, false);
                // What happens during the progress bar showing.
                Thread thread = new Thread(this);
                thread.start();

            } else {

                AlertDialog.Builder errBld = new AlertDialog.Builder(me);
                errBld.setTitle(R.string.title_info);
                errBld.setMessage(R.string.net_connection);
                errBld.setPositiveButton(R.string.ok, null);
                errBld.show();

                // Offline leaves no thread running, so the guard is cleared at once to allow a
                // retry.
                beenHere = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Helper function to check the username and password provided.
    private boolean checkUserLogin() {
        try {
            loginFailed = false;
            Global.userInfo.setUsername(myUsername);
            Global.userInfo.setPassword(myPassword);

            SoapObject result = WebService.InvokeMethod("getUserInfo");
            String userStringInfo = result.getProperty("getUserInfoResult").toString();

            if (userStringInfo.startsWith("SUCCESS")) {
                String userJsonInfo = userStringInfo.split("[\\|]")[1];
                Global.userInfo = new Gson().fromJson(userJsonInfo, UserInfo.class);

                // The first successful login on the device records its username under
                // LAST_USER_INFO.
                if (TextUtils.isEmpty(Global.mApplication.myPrefs().getString("LAST_USER_INFO", ""))) {
                    Global.mApplication.myPrefs().edit().putString("LAST_USER_INFO", Global.userInfo.getUsername()).apply();
                }

                // A different user than the recorded one (compared ignoring case) causes
                // Global.removeSharePreferences to run.
                if (!Global.mApplication.myPrefs().getString("LAST_USER_INFO", "").equalsIgnoreCase(Global.userInfo.getUsername())) {
                    Global.removeSharePreferences();
                }

                return true;
            } else {
                // For example "FAIL|Invalid password" leaves "Invalid password" in myResult for
                // the handler to show.
                myResult = userStringInfo.split("[\\|]")[1];
                beenHere = false;
                return false;
            }
        } catch (Exception e) {
            // The dialog is built from the worker thread inside its own try. beenHere is cleared
            // here only when the exception has a message; run's else branch clears it in every
            // case anyway.
            if (e.getMessage() != null) {
                try {
                    AlertDialog.Builder errBld = new AlertDialog.Builder(me);
                    errBld.setTitle("Error");
                    errBld.setMessage("Unable to login. Please try again or contact Examplecorp if this is a reoccurring issue.");
                    errBld.setPositiveButton("OK", null);
                    errBld.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                beenHere = false;
            }
            return false;
        }
    }

    /**
     * Called by run after a successful login. Four service calls fill Global in order: role
     * permissions, upsell links, available objects and groups. A "FAIL|" permissions reply stops
     * after the first call. Only NullPointerException is caught, and it sets the generic failure
     * message.
     */
    public void filterVehicles() {
        try {
            SoapObject soapObject = WebService.InvokeMethod("getRolePermissions");
            String result = soapObject.getProperty(0).toString();
            if (result.startsWith("FAIL|")) {
                myResult = result.split("[\\|]")[1];
                loginFailed = true;
                beenHere = false;
            } else {
                Global.userInfo.setPermissions(result);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                SoapObject soapObjectUpsell = WebService.InvokeMethod("getUpsellLinks");
                // A null reply, or one whose text is anyType{} (how ksoap2 prints an empty
                // SoapObject), stores "blank" instead of links.
                if (soapObjectUpsell != null && !soapObjectUpsell.toString().equalsIgnoreCase("anyType{}")) {
                    String resultUpSellLinks = soapObjectUpsell.getProperty("getUpsellLinksResult").toString();
                    Global.userInfo.setUpsellLinks(resultUpSellLinks);
                } else {
                    Global.userInfo.setUpsellLinks("blank");
                }

                SoapObject soapObjectAvailableObjects = WebService.InvokeMethod("getAvailableObjects");
                String resultAvailableObjects = soapObjectAvailableObjects.getProperty(0).toString();
                Global.availableObjectList = new ArrayList<>();
                // The reply is a comma-separated list. For example "b,a" becomes two names, which
                // are passed through Global.initCapital and then sorted below.
                Global.availableObjectList = Global.initCapital(Arrays.asList(resultAvailableObjects.split(",")));
                Log.i(LoginScreen.class.getSimpleName() + "Available Objects :: ", resultAvailableObjects + " and size of list :: " + Global.availableObjectList.size());
                Collections.sort(Global.availableObjectList);

                Global.avlCustomObjectList = new ArrayList<>();
                // One DTO per name, in sorted order, each starting as visible.
                for (int i = 0; i < Global.availableObjectList.size(); i++) {
                    AvailableObjectDTO availableObjDTO = new AvailableObjectDTO();
                    availableObjDTO.setAvailableObjName(Global.availableObjectList.get(i));
                    availableObjDTO.setAvailableObjVisible(true);

                    Global.avlCustomObjectList.add(availableObjDTO);
                }

                SoapObject soapObjectGroupsAvailable = WebService.InvokeMethod("getGroupsAvailable");
                String resultGroupsAvailable = soapObjectGroupsAvailable.getProperty(0).toString();
                // Parsed with the Gson instance above, whose date format applies to any date
                // fields of GroupInfoBean.
                Global.groupInfoBeanList = gson.fromJson(resultGroupsAvailable, new TypeToken<ArrayList<GroupInfoBean>>() {
                }.getType());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            myResult = "Unable to login. Please try again or contact Examplecorp if this is a reoccurring issue.";
            loginFailed = true;
            beenHere = false;
        }
    }

    /**
     * Worker-thread body started by performLogin. On success it saves the login to
     * "UserPreferences" with autoLogin set to true, logs the device line, loads data via
     * filterVehicles and, if nothing failed, opens DrawerActivity.
     */
    @Override
    public void run() {

        if (checkUserLogin()) {
            // User login was successful, but were we able to get vehicles?

            String logInfo = "";
            // Tab-separated line, for example user "guest" on Android 11 gives "guest\t11\t"
            // followed by the device model.
            logInfo += myUsername.trim() + "\t";
            logInfo += Build.VERSION.RELEASE + "\t";
            logInfo += Build.MODEL;
            SharedPreferences prefs = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();


            editor.putString("username", myUsername.trim());
            editor.putString("password", myPassword);
            editor.putBoolean("autoLogin", true);
            editor.putString("user_device_info", logInfo);

            // Commit the edits!
            editor.apply();

            ApplicationLogs.appendLogInFile(logInfo);
            Global.getAppVersionNumber(this);
            filterVehicles();

            // Signals the handler to close the progress dialog, and to show the error when
            // filterVehicles set loginFailed, before the navigation below.
            handler.sendEmptyMessage(0);
            Global.waitFor(1);

            // A failure from filterVehicles leaves the user on this screen, with the handler
            // showing myResult.
            if (!loginFailed) {
                FirebaseCrashlytics.getInstance().setUserId(Global.userInfo.getUsername());
                FirebaseCrashlytics.getInstance().setCustomKey("last_UI_action","logged_in");
                // The token is fetched only when the Play Services check passes; otherwise regid
                // keeps whatever value it already held.
                if (Global.mApplication.checkPlayServices(me)) {
                    Global.mApplication.regid = FirebaseInstanceId.getInstance().getToken();
                }

                if (Global.mApplication.regid != null) {
                    Global.registrationID = Global.mApplication.regid;
                    Global.mApplication.sendRegistrationIdToBackend(); //sending FCM token to the server
                }

                // This will be your new activity to move to.
                Intent mainScreen = new Intent(this, DrawerActivity.class);
                mainScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainScreen);

                // Finishing the login screen keeps it off the back stack behind DrawerActivity.
                me.finish();
            }
        } else {
            // Failure path: the handler shows myResult, which may still be empty if the reply
            // carried no message.
            beenHere = false;
            loginFailed = true;
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences settings = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                // commit writes synchronously, so the removed skipSplash key is gone before
                // SplashScreen starts.
                settings.edit().remove("skipSplash").commit();

                Intent mainScreen = new Intent(me, SplashScreen.class);
                mainScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainScreen);

                finish();

                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears skipSplash on API 16 and later, then falls through to the normal key
            // handling.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                SharedPreferences settings = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                settings.edit().remove("skipSplash").commit();
            }
        }else if (keyCode == KeyEvent.KEYCODE_HOME){
            finish();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                // finishAffinity exists only from API 16, hence the version check.
                me.finishAffinity();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismisses a dialog still on screen so it is not left attached to a destroyed window.
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the screen after the default back handling.
        finish();
    }

    // Defines a Handler object that's attached to the UI thread
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    // The guard is cleared here only when a progress dialog exists; the
                    // loginFailed branch below clears it as well.
                    beenHere = false;
                }

                // Shows myResult through the static activity reference me, which is set in
                // onCreate.
                if (loginFailed) {
                    AlertDialog.Builder errBld = new AlertDialog.Builder(me);
                    errBld.setTitle("Error");
                    errBld.setMessage(myResult);
                    errBld.setPositiveButton("OK", null);
                    errBld.show();

                    beenHere = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
