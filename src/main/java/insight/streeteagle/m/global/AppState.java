package insight.streeteagle.m.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import insight.streeteagle.m.webservice.WebService;

/**
 * The application: its preferences file and the push registration of this device.
 */
public class AppState extends Application {

    /* The push token, set after log-in when Play services are there. */
    public String regid;

    /**
     * The "UserPreferences" file that the log-in screens write and every screen reads.
     */
    public SharedPreferences myPrefs() {
        return getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    public boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Registers Global.registrationID with the server for this user. Callers run it off the UI
     * thread.
     */
    public void sendRegistrationIdToBackend() {
        WebService.InvokeMethod("registerMobileDevice");
    }
}
