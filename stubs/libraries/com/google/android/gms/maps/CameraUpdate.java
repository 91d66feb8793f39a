// Stand-in for Google Maps (com.google.android.gms.maps), written for this app, with only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
