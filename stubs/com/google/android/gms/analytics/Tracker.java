// Stand-in for Google Analytics v4 Tracker: merges the tracker's own parameters into each hit
// and keeps the last hits in memory. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private static final int MAX_KEPT_HITS = 50;

    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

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
        hits.add(sent);
        if (hits.size() > MAX_KEPT_HITS) {
            hits.remove(0);
        }
        Log.d(TAG, "hit " + sent);
    }
}
