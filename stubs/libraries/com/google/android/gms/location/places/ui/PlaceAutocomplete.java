// Stand-in for Places (com.google.android.gms.location.places), written for this app, with only what the app calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

// The search screen is whatever answers ACTION; it returns RESULT_OK with the EXTRA_ place
// extras, or RESULT_ERROR with the EXTRA_STATUS_ extras.
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;

    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_BOUNDS = "bounds"; // double[] {swLat, swLng, neLat, neLng}
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    /**
     * In this stub the place is read from plain extras and the context is ignored. getLatLng is
     * null unless both coordinate extras are present; the real library returns a full Place from
     * its own result data.
     */
    public static Place getPlace(Context context, Intent intent) {
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = intent.hasExtra(EXTRA_LATITUDE) && intent.hasExtra(EXTRA_LONGITUDE)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0))
                : null;
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(int mode) {
            intent.putExtra(EXTRA_MODE, mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra(EXTRA_BOUNDS, new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude});
            return this;
        }

        /**
         * The activity is ignored and nothing is thrown here, while the real builder checks Google
         * Play services and can throw the declared exceptions. The copy keeps later setter calls
         * from changing an intent that was already built.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent);
        }
    }
}
