// Part of the plain stand-in for the old Places autocomplete UI (a Google service, not served here):
// shows the search field and returns the found Place (or an error Status) to the caller.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaceSearchView searchView = new PlaceSearchView(this);
        searchView.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                setResult(RESULT_OK, PlaceAutocomplete.resultOf(place));
                finish();
            }

            @Override
            public void onError(Status status) {
                setResult(PlaceAutocomplete.RESULT_ERROR, PlaceAutocomplete.resultOf(status));
                finish();
            }
        });
        setContentView(searchView);
    }
}
