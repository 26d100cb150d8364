/*
 * Shows a vendor's location on a map inside a touch-forwarding wrapper, so the map can sit inside
 * a scrolling screen. The static factory puts the vendor's name and coordinates in the arguments.
 * onViewCreated reads them to place a marker. It then either zooms in from a wide view on first
 * creation or restores the saved camera. When the view is created, the nearest ScrollView or
 * ListView ancestor is found. The wrapper asks that ancestor not to intercept gestures that start
 * on the map, so panning moves the map instead of the page.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class VendorMapFragment extends SupportMapFragment {

    private static String nameKey = "vendor_name";
    private static String latitudeKey = "vendor_latitude";
    private static String longitudeKey = "vendor_longitude";

    private static int defaultZoom = 10;
    /**
     * Evaluates to 15. The camera starts at zoom 10, then animates to 15.
     */
    private static int focusZoom = defaultZoom + 5;
    private static int animationDuration = 2000;

    public static VendorMapFragment getInstance(Vendor vendor) {
        VendorMapFragment mapFragment = new VendorMapFragment();
        Bundle args = new Bundle();
        args.putString(nameKey, vendor.name);
        args.putDouble(latitudeKey, vendor.latitude);
        args.putDouble(longitudeKey, vendor.longitude);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is returned inside this wrapper, not directly, so every touch passes
        // through its dispatchTouchEvent first.
        FrameLayout mapWrapper = new TouchableWrapper(getActivity());
        mapWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapWrapper.setBackgroundResource(android.R.color.transparent);
        View mapLayout = super.onCreateView(inflater, mapWrapper, savedInstanceState);
        // A view can have only one parent. If the map view is already attached elsewhere, it is
        // detached before being added to the wrapper.
        if (mapLayout.getParent() != null && mapLayout.getParent() != mapWrapper) {
            ViewGroup parent = (ViewGroup) mapLayout.getParent();
            parent.removeView(mapLayout);
            mapWrapper.addView(mapLayout);
        } else {
            mapWrapper.addView(mapLayout);
        }
        // Uses the container the fragment is being placed in as the starting point of the upward
        // search.
        findScrollParent(container);
        return mapWrapper;
    }

    private ViewParent scrollParent;

    private boolean isScrollContainer(View v) {
        return v instanceof ScrollView || v instanceof ListView;
    }

    private void findScrollParent(View v) {
        View p = v;
        // Walks up the hierarchy until it reaches a scroll container or runs out of view parents.
        // A null container ends the loop at once and leaves scrollParent unset.
        while (p instanceof ViewParent && !isScrollContainer(p)) {
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        if (p instanceof ViewParent) {
            scrollParent = (ViewParent) p;
        }
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only the first finger down and any extra finger down are handled. The disallow
            // request then holds for the rest of that gesture, so later move events reach the map.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (scrollParent != null) {
                        scrollParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the name stays null, and no marker or camera setup happens.
        String name = null;
        double latitude = 0;
        double longitude = 0;

        if (getArguments() != null) {
            name = getArguments().getString(nameKey);
            latitude = getArguments().getDouble(VendorMapFragment.latitudeKey);
            longitude = getArguments().getDouble(longitudeKey);
        }

        if (name != null) {
            GoogleMap map = getMap();
            if (map != null) {
                LatLng latLng = new LatLng(latitude, longitude);
                CameraPosition cameraPosition;
                int zoom = -1;
                // First creation starts at zoom 10 and animates to 15 over 2000 ms. On re-creation
                // the saved camera is restored, and zoom stays -1, so the animation is skipped.
                if (savedInstanceState == null) {
                    cameraPosition = CameraPosition.fromLatLngZoom(latLng, defaultZoom);
                    zoom = focusZoom;
                } else {
                    cameraPosition = savedInstanceState.getParcelable("camera_position");
                }
                map.setMyLocationEnabled(true);
                map.addMarker(new MarkerOptions().position(latLng).title(name));
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (zoom >= 0) {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom), animationDuration, null);
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        GoogleMap map = getMap();
        if (map != null) {
            // Saved under the key that onViewCreated reads back, so rotation keeps the user's pan
            // and zoom.
            outState.putParcelable("camera_position", map.getCameraPosition());
        }
        super.onSaveInstanceState(outState);
    }
}
