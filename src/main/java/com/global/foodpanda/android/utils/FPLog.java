/*
 * Every call except e reads the running app's debuggable flag anew through isEnabled, so output
 * follows the installed build rather than a compile-time switch, and String.valueOf turns a null
 * message into the text "null".
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.global.foodpanda.android.FoodpandaApplication;

/**
 * Logging through android.util.Log. Debug, verbose, warning and plain lines are written only in a
 * debuggable build; errors are always written.
 */
public class FPLog {

    private static final String DEFAULT_TAG = "FPLog";

    /**
     * False while the application context is not yet available, so lines logged that early are
     * dropped, even in a debuggable build.
     */
    private static boolean isEnabled() {
        Context context = FoodpandaApplication.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message) {
        if (isEnabled()) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (isEnabled()) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void println(String message) {
        if (isEnabled()) {
            // The plain line has no tag argument, so it goes out at info level under DEFAULT_TAG.
            Log.i(DEFAULT_TAG, String.valueOf(message));
        }
    }
}
