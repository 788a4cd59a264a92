// Part of the plain stand-in for the old Places autocomplete UI (a Google service, not served here):
// a search field and button; the typed address is looked up with the platform Geocoder.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * The library's autocomplete widget queries the Places service and offers suggestions while the
 * user types. This view does less: it looks up the typed text only when search is pressed, through
 * the platform Geocoder. It turns only the first match into a Place, so the user never chooses
 * among candidates, and any filter the fragments are given plays no part.
 */
class PlaceSearchView extends LinearLayout {

    private final EditText searchText;
    private PlaceSelectionListener listener;

    PlaceSearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        searchText = new EditText(context);
        searchText.setId(android.R.id.edit);
        searchText.setHint("Search");
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        addView(searchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button searchButton = new Button(context);
        searchButton.setText("Search");
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * From API 33 the Geocoder answers a listener; before that it blocks, so it runs on a worker
     * thread. The first match comes back on the main thread as a Place, none as an error Status.
     */
    private void search() {
        final String text = searchText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses, text, null);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(null, text, errorMessage);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(geocoder.getFromLocationName(text, 1), text, null);
                } catch (IOException e) {
                    deliver(null, text, e.getMessage());
                }
            }
        }).start();
    }

    private void deliver(List<Address> addresses, final String text, String errorMessage) {
        final Place found = addresses != null && addresses.size() > 0 ? toPlace(addresses.get(0), text) : null;
        final String error = errorMessage != null ? errorMessage : "No address found for " + text;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    searchText.setText(found.getAddress());
                    if (listener != null) {
                        listener.onPlaceSelected(found);
                    }
                } else {
                    searchText.setError(error);
                    if (listener != null) {
                        listener.onError(new Status(CommonStatusCodes.ERROR, error));
                    }
                }
            }
        });
    }

    private static Place toPlace(Address address, String text) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                lines.append(", ");
            }
            lines.append(address.getAddressLine(i));
        }
        String name = address.getFeatureName() != null ? address.getFeatureName() : text;
        return new Place(name, lines.length() > 0 ? lines.toString() : text,
                new LatLng(address.getLatitude(), address.getLongitude()));
    }
}
