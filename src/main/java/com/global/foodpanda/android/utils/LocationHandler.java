package com.global.foodpanda.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * One-shot device location through the platform LocationManager (GPS and network providers).
 * getLocation asks for a fix; updates run only between connect() and stop(), so a request made
 * before connect() starts when the screen connects. A fix younger than two minutes is answered at
 * once. getLocation(null) only warms up the last known fix, so a later request can be answered
 * quickly.
 */
public class LocationHandler {

    /**
     * Gets the result of getLocation.
     */
    public interface LocationHandlerInterface {

        void onNewLocation(LocationHandler locationHandler, double latitude, double longitude);

        /**
         * No fix could be had: no provider, no permission, or none within the time limit.
         */
        void onError(LocationHandler locationHandler);

        /**
         * A problem the user has to resolve is shown through the caller's fragment manager.
         */
        void showErrorDialog(DialogFragment errorFragment);
    }

    /**
     * 2 minutes, that is 120000 ms.
     */
    private static final long MAX_FIX_AGE = 2 * 60 * 1000L;
    /**
     * A request gets 30 s to receive a fix before onError.
     */
    private static final long SEARCH_TIMEOUT = 30 * 1000L;

    private final LocationManager locationManager;
    /**
     * Main looper: the timeout, and therefore onError from it, always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationHandlerInterface listener;
    private boolean searching = false;
    private boolean quickLocationWanted = false;
    private boolean connected = false;
    private boolean updatesRunning = false;
    private Location lastLocation;

    private final LocationListener updatesListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // A search already ended by a fix or by stop has nothing left to report.
            if (searching) {
                finishWithError();
            }
        }
    };

    public LocationHandler(FragmentActivity activity) {
        // The application context is used so the manager does not hold on to the activity.
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Lets updates run; a pending request starts now.
     */
    public void connect() {
        connected = true;
        // A full request or a quick-fix wish made while disconnected starts here.
        if (searching || quickLocationWanted) {
            startUpdates();
        }
    }

    /**
     * Stops the updates and drops the waiting request. With notifyError the waiting caller gets
     * onError; otherwise it hears nothing more.
     */
    public void stop(boolean notifyError) {
        connected = false;
        // The quick-fix wish is dropped as well, so a later connect alone does not start updates.
        quickLocationWanted = false;
        stopUpdates();
        handler.removeCallbacks(timeout);
        // Fields are cleared before the callback, so a callback that calls getLocation again
        // starts a clean request.
        LocationHandlerInterface waiting = listener;
        boolean wasSearching = searching;
        listener = null;
        searching = false;
        if (notifyError && wasSearching && waiting != null) {
            waiting.onError(this);
        }
    }

    public boolean isSearchingForLocation() {
        return searching;
    }

    /**
     * Asks for the device location. The answer goes to callback (onNewLocation or onError); with
     * null only a quick fix is gathered and kept for the next request.
     */
    public void getLocation(LocationHandlerInterface callback) {
        // A recent fix is answered synchronously, before getLocation returns.
        Location known = getRecentLocation();
        if (callback == null) {
            if (known == null) {
                // This stays set until a fix arrives or stop is called.
                quickLocationWanted = true;
                if (connected) {
                    startUpdates();
                }
            }
            return;
        }
        if (known != null) {
            callback.onNewLocation(this, known.getLatitude(), known.getLongitude());
            return;
        }
        // With no enabled provider, onError is called synchronously.
        if (!hasProvider()) {
            callback.onError(this);
            return;
        }
        // A new request replaces any earlier waiting callback, and that earlier callback is never
        // called.
        listener = callback;
        searching = true;
        // Restarting the timer leaves only one timeout pending, 30 s after this request.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, SEARCH_TIMEOUT);
        // The timeout also runs while disconnected, so a request whose screen does not connect
        // within 30 s gets onError.
        if (connected) {
            startUpdates();
        }
    }

    private void onFix(Location location) {
        if (location == null) {
            return;
        }
        // Kept for getRecentLocation, where a fix received here counts even without permission to
        // read the providers.
        lastLocation = location;
        quickLocationWanted = false;
        if (searching) {
            // Fields are cleared before the callback, so that the callback may request again.
            LocationHandlerInterface waiting = listener;
            searching = false;
            listener = null;
            handler.removeCallbacks(timeout);
            stopUpdates();
            if (waiting != null) {
                waiting.onNewLocation(this, location.getLatitude(), location.getLongitude());
            }
        } else {
            // A quick-fix-only run stops after its first fix.
            stopUpdates();
        }
    }

    private void finishWithError() {
        LocationHandlerInterface waiting = listener;
        searching = false;
        listener = null;
        stopUpdates();
        if (waiting != null) {
            waiting.onError(this);
        }
    }

    private boolean hasProvider() {
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The newest fix known here or to any provider, if it is younger than MAX_FIX_AGE.
     */
    private Location getRecentLocation() {
        Location best = lastLocation;
        if (locationManager != null) {
            try {
                // Only enabled providers are listed.
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // The newest fix by time wins; accuracy is not considered.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                // no location permission: only a fix received here counts
            }
        }
        // This is wall-clock age, so a change of the device clock shifts it. A fix 90 s old is
        // used; one 150 s old is not.
        if (best != null && System.currentTimeMillis() - best.getTime() <= MAX_FIX_AGE) {
            return best;
        }
        return null;
    }

    private void startUpdates() {
        // This guard keeps the listener from being registered twice.
        if (updatesRunning || locationManager == null) {
            return;
        }
        boolean started = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Zero time and zero distance ask for every fix. The first one ends the run,
                    // and callbacks arrive on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, updatesListener, Looper.getMainLooper());
                    started = true;
                }
            } catch (SecurityException e) {
                // permission refused for this provider
            } catch (IllegalArgumentException e) {
                // provider unknown on this device
            }
        }
        // When no provider started, stopUpdates later skips removeUpdates.
        updatesRunning = started;
        // Only a real search reports the failure. A quick-fix wish stays pending.
        if (!started && searching) {
            finishWithError();
        }
    }

    private void stopUpdates() {
        if (updatesRunning && locationManager != null) {
            try {
                locationManager.removeUpdates(updatesListener);
            } catch (SecurityException ignored) {
            }
        }
        // Reset even when removal failed, so a later startUpdates can register again.
        updatesRunning = false;
    }
}
