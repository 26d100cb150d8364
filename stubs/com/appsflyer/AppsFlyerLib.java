// Stand-in for the AppsFlyer SDK (old static API) AppsFlyerLib: keeps its settings and counts
// the launches it is told to track. Nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static String appsFlyerKey;
    private static String currencyCode;
    private static boolean useHttpFallback;
    private static int trackedLaunches;

    private AppsFlyerLib() {
    }

    public static synchronized void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static synchronized void setUseHTTPFalback(boolean useHttp) {
        useHttpFallback = useHttp;
    }

    public static synchronized void sendTracking(Context context) {
        trackedLaunches++;
        Log.d(TAG, "launch " + trackedLaunches + " recorded (currency " + currencyCode + ")");
    }
}
