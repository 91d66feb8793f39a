// Stand-in for Google Maps (com.google.android.gms.maps), written for this app, with only what the app calls.
package com.google.android.gms.maps.model;

// One per GoogleMap.addMarker call; compared by identity.
public final class Marker {
    private final MarkerOptions options;
    private final java.util.List<Marker> shownOn;

    public Marker(MarkerOptions options, java.util.List<Marker> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public String getTitle() {
        return options.getTitle();
    }
}
