// Stand-in for Google Maps (com.google.android.gms.maps), written for this app, with only what the app calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

// Holds one GoogleMap and hands it to callbacks on the main looper. It draws no map.
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) map = new GoogleMap(getContext() == null ? null : getContext().getApplicationContext());
                callback.onMapReady(map);
            }
        });
    }
}
