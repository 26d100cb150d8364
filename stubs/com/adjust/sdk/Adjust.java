// Stand-in for the Adjust attribution SDK class Adjust. One class serves both the old static
// API (3.x: onResume(Activity), trackEvent(String, Map), trackRevenue) and the newer one (4.x:
// onResume(), trackEvent(AdjustEvent)). It counts sessions and keeps the last tracked events in
// memory; nothing is sent anywhere.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjust {

    private static final String TAG = "Adjust";
    private static final int MAX_KEPT_EVENTS = 100;

    private static boolean resumed;
    private static int sessions;
    private static String referrer;
    private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

    private Adjust() {
    }

    public static void onResume(Activity activity) {
        onResume();
    }

    public static synchronized void onResume() {
        if (!resumed) {
            resumed = true;
            sessions++;
        }
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        AdjustEvent event = new AdjustEvent(eventToken);
        addCallbackParameters(event, parameters);
        trackEvent(event);
    }

    /** The old API's revenue event: an amount with no currency. */
    public static void trackRevenue(double amount, String eventToken, Map<String, String> parameters) {
        AdjustEvent event = new AdjustEvent(eventToken);
        addCallbackParameters(event, parameters);
        event.setRevenue(amount, null);
        trackEvent(event);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (event == null || event.eventToken == null) {
            Log.w(TAG, "event without a token not tracked");
            return;
        }
        events.add(event);
        if (events.size() > MAX_KEPT_EVENTS) {
            events.remove(0);
        }
        Log.d(TAG, "event " + event.eventToken + " callback " + event.callbackParameters
                + " partner " + event.partnerParameters
                + (event.revenue != null ? " revenue " + event.revenue + " " + event.currency : ""));
    }

    /** The install referrer handed over by AdjustReferrerReceiver. */
    static synchronized void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    private static void addCallbackParameters(AdjustEvent event, Map<String, String> parameters) {
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : new HashMap<String, String>(parameters).entrySet()) {
                event.addCallbackParameter(parameter.getKey(), parameter.getValue());
            }
        }
    }
}
