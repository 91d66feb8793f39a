// Stand-in for Places (com.google.android.gms.location.places), written for this app, with only what the app calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

// A search field that opens PlaceAutocomplete and reports its result to the listener.
public class PlaceAutocompleteFragment extends Fragment {
    private static final int REQUEST_PLACE = 0x5eac;
    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In this stub the field is a plain TextView with the platform's search label, not the
        // real fragment's editable search box with a clear button.
        TextView search = new TextView(inflater.getContext());
        search.setText(android.R.string.search_go);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(getActivity()), REQUEST_PLACE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    if (listener != null) listener.onError(new Status(CommonStatusCodes.ERROR, e.getMessage()));
                }
            }
        });
        return search;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PLACE || listener == null || data == null) return;
        if (resultCode == Activity.RESULT_OK) {
            listener.onPlaceSelected(PlaceAutocomplete.getPlace(getActivity(), data));
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            listener.onError(PlaceAutocomplete.getStatus(getActivity(), data));
        }
    }
}
