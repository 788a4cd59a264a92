// Plain stand-in for the old Places autocomplete UI (a Google service, not served here): the intent
// opens PlaceAutocompleteActivity, whose result carries the found Place or an error Status.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private static final String EXTRA_NAME = "place_name";
    private static final String EXTRA_ADDRESS = "place_address";
    private static final String EXTRA_LATITUDE = "place_latitude";
    private static final String EXTRA_LONGITUDE = "place_longitude";
    private static final String EXTRA_STATUS_CODE = "status_code";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getCharSequenceExtra(EXTRA_NAME), intent.getCharSequenceExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    static Intent resultOf(Place place) {
        return new Intent().putExtra(EXTRA_NAME, place.getName()).putExtra(EXTRA_ADDRESS, place.getAddress())
                .putExtra(EXTRA_LATITUDE, place.getLatLng().latitude)
                .putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude);
    }

    static Intent resultOf(Status status) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, status.getStatusCode())
                .putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }

    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * The stub never throws the declared Google Play services exceptions, unlike the library,
         * which throws them when Play services is missing or needs repair. The intent opens this
         * package's PlaceAutocompleteActivity, and the mode is only carried as an extra that
         * nothing reads.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }
}
