// Stand-in for the AppsFlyer SDK (old static API) AppsFlyerLib: it keeps nothing and sends
// nothing anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
    }

    public static void setCurrencyCode(String code) {
    }

    public static void setUseHTTPFalback(boolean useHttp) {
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "launch recorded");
    }
}
