// Stand-in for Google Tag Manager DataLayer: logs the pushed events (no tag fires, nothing is
// sent).
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private static final String TAG = "DataLayer";

    DataLayer() {
    }

    /** Pushes the map with its "event" key set to the event name. */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> event = new HashMap<String, Object>();
        if (update != null) {
            event.putAll(update);
        }
        event.put("event", eventName);
        // Nothing is kept; the real DataLayer merges the push into its model, readable by get.
        Log.d(TAG, "event " + event);
    }

    /** A mutable map from alternating keys and values: mapOf("a", 1, "b", 2). */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("mapOf needs an even number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("mapOf key is not a String: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A mutable list of the given objects. */
    public static List<Object> listOf(Object... objects) {
        return new ArrayList<Object>(Arrays.asList(objects));
    }
}
