// Stand-in for the Adjust attribution SDK class Adjust. One class serves both the old static
// API (3.x: onResume(Activity), trackEvent(String, Map), trackRevenue) and the newer one (4.x:
// onResume(), trackEvent(AdjustEvent)). It logs the tracked events and keeps the install
// referrer; nothing is sent anywhere.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Adjust {

    private static final String TAG = "Adjust";
    private static String referrer;

    private Adjust() {
    }

    public static void onResume(Activity activity) {
        onResume();
    }

    /**
     * Empty here, unlike Adjust, where onResume and onPause mark when a session starts and ends.
     */
    public static void onResume() {
    }

    public static void onPause() {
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

    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.eventToken == null) {
            Log.w(TAG, "event without a token not tracked");
            return;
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
