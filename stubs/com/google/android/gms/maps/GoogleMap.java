// Stand-in for Google Maps GoogleMap: a map with no tiles that keeps its camera, its markers and
// its my-location flag in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<Marker>();
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    /** Nothing is drawn, so the move completes at once and the callback (if any) hears onFinish. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.applyTo(camera);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
