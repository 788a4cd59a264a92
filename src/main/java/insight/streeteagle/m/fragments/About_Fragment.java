/*
 * Shows the About screen. It sets the action bar title and hides the drawer activity's navigation
 * spinners, progress indicator and map action views so they don't show over this page. It also
 * logs its creation to the app's log file and reads the app's package info.
 */
package insight.streeteagle.m.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.utlity.ApplicationLogs;

public class About_Fragment extends Fragment {

    private AppCompatActivity me;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about, container, false);
        // The fragment's own toString() tags the log entry.
        ApplicationLogs.appendLogInFile(toString(), "onCreate()");
        me = (AppCompatActivity) getActivity();

        // An activity may have no support action bar, so the title is set only when one exists.
        if(me.getSupportActionBar() != null)
            me.getSupportActionBar().setTitle("About Us");

        ((DrawerActivity) me).history_title.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);

        try {
            me.getPackageManager().getPackageInfo(me.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, and the view is still returned.
            e.printStackTrace();
        }


        return v;
    }
}
