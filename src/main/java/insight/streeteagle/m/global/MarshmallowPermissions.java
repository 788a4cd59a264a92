/*
 * Wraps ContextCompat and ActivityCompat for one activity, so a caller checks a permission first
 * and, when it is missing, requests it with its own request code.
 */
package insight.streeteagle.m.global;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Run-time checks and requests of the storage and location permissions. The answer comes back to
 * the activity's onRequestPermissionsResult with the request code given.
 */
public class MarshmallowPermissions {

    /**
     * Used both for the checks and as the host of the prompts.
     */
    private Activity activity;

    public MarshmallowPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForExternalStorage() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForLocation() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage(int requestCode) {
        // Asks for read and write storage together, but checkPermissionForExternalStorage looks
        // only at write.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public void requestPermissionForLocation(int requestCode) {
        // Fine and coarse location are asked for in one prompt; checkPermissionForLocation tests
        // only fine.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }
}
