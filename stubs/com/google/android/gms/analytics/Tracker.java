// Stand-in for Google Analytics v4 Tracker: merges the tracker's own parameters into each hit
// and logs it. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    /** Sets a parameter (e.g. "&uid", "&cu") sent with every later hit of this tracker. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        if (hit != null) {
            sent.putAll(hit);
        }
        // Logged only; the real Tracker queues the hit for dispatch.
        Log.d(TAG, "hit " + sent);
    }
}
