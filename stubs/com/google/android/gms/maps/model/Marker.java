// Stand-in for Google Maps Marker: what GoogleMap.addMarker gives back (the code keeps nothing of it).
package com.google.android.gms.maps.model;

public final class Marker {
}
