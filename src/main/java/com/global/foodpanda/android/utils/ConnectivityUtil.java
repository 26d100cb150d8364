package com.global.foodpanda.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the active network connection, for the tracking data layer.
 */
public class ConnectivityUtil {

    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_NONE = "none";

    /**
     * Returns "wifi", "mobile" or "none" (no context, no manager, or no connected network). Other
     * connected network kinds (ethernet, bluetooth...) are reported with their platform type name
     * in lower case.
     */
    public static String getConnectivityType(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return TYPE_NONE;
        }
        NetworkInfo info;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted
            return TYPE_NONE;
        }
        // A network that exists but is not connected, for example one still connecting, is
        // reported as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                // Locale.US keeps the lower-casing independent of the device language, for example
                // Turkish dotless i. A null type name falls back to "none".
                return info.getTypeName() != null ? info.getTypeName().toLowerCase(java.util.Locale.US) : TYPE_NONE;
        }
    }
}
