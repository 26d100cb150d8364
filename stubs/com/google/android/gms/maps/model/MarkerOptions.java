// Stand-in for Google Maps MarkerOptions: what a marker is made from (the map draws none).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        // The position is dropped; the real MarkerOptions keeps it for the marker.
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
