/*
 * Shows a full-screen Street View panorama at a latitude and longitude passed in the launching
 * Intent, with a close button that finishes the activity. onCreate reads the coordinates, puts up
 * a blocking progress dialog and requests the panorama asynchronously. The ready callback
 * positions the panorama and registers this activity as its change listener. Each location change
 * then decides the outcome: a location with links dismisses the dialog one second later, while a
 * missing location shows a toast and closes the screen.
 */
package insight.streeteagle.m.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.utlity.ApplicationLogs;

public class StreetViewPanoramaActivity extends AppCompatActivity implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {

    private StreetViewPanorama mStreetViewPanorama;
    private FloatingActionButton floatingActionButton;
    private double latitude;
    private double longitude;
    private LatLng customerLatLng;
    SupportStreetViewPanoramaFragment streetViewPanoramaFragment;
    /**
     * Static, so one dialog reference is shared by every instance of this activity; onCreate sets
     * it and the delayed task in loadPanaromaView dismisses it.
     */
    private static ProgressDialog progress;
    /**
     * Delay in milliseconds before the progress dialog is dismissed once a panorama location with
     * links arrives.
     */
    private static int PANAROMA_TIME_OUT=1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.street_view_panorama);
        ApplicationLogs.appendLogInFile(StreetViewPanoramaActivity.class.toString(),"onCreate()");
        Intent intent=getIntent();
        if(intent!=null){
            // Missing extras default to 0.0, so an Intent without them puts the panorama at
            // latitude 0, longitude 0.
            latitude=intent.getDoubleExtra("lat",0.0);
            longitude=intent.getDoubleExtra("long",0.0);
            customerLatLng=new LatLng(latitude, longitude);

        }

        // Indeterminate and not cancelable, so the back key does not close it; only the delayed
        // task or finishing the activity ends it.
        progress = ProgressDialog.show(StreetViewPanoramaActivity.this, "Please wait....",
                "Loading StreetView...", true, false);
        streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        mStreetViewPanorama = panorama;
                        mStreetViewPanorama.setPosition(customerLatLng);
                        mStreetViewPanorama.setOnStreetViewPanoramaChangeListener(StreetViewPanoramaActivity.this);

                    }
                });

        floatingActionButton=findViewById(R.id.close_fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {

        // Only a location with a non-null links array counts as usable Street View; a null
        // location means no panorama was found near the requested point.
        if (location != null && location.links != null) {
            loadPanaromaView();
        } else {
            Toast.makeText(this, "There is No StreetView", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadPanaromaView() {
        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread for this callback, so the dialog is dismissed on the UI thread after
        // PANAROMA_TIME_OUT.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(progress.isShowing()){
                    progress.dismiss();
                }

            }
        }, PANAROMA_TIME_OUT);

    }
}
