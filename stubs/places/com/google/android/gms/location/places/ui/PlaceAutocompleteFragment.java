// Plain stand-in for the old Places autocomplete fragment (a Google service, not served here): a
// platform Fragment holding the search field; the found Place goes to the listener.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.AutocompleteFilter;

public class PlaceAutocompleteFragment extends Fragment {

    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;
    private PlaceSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchView = new PlaceSearchView(getActivity());
        searchView.setOnPlaceSelectedListener(listener);
        return searchView;
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        if (searchView != null) {
            searchView.setOnPlaceSelectedListener(listener);
        }
    }
}
