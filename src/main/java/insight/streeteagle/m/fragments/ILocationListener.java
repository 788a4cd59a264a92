package insight.streeteagle.m.fragments;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered with requestLocationUpdates so the providers start producing fixes. The callers then
 * read getLastKnownLocation themselves, so the callbacks do nothing.
 */
public class ILocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
