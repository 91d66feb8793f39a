// Stand-in for Google Maps (com.google.android.gms.maps), written for this app, with only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
