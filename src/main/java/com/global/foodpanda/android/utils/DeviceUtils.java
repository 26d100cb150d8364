package com.global.foodpanda.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Device identifiers and facts for tracking, the update check and the "enable GPS" prompt.
 */
public class DeviceUtils {

    public static final String FORCE_UPDATE = "force_update";
    public static final String SHOULD_UPDATE = "should_update";

    /**
     * The advertising id comes from Google Play services, which this build does not include, so
     * none is known and callers leave it out.
     */
    public static String getAdvertisingId() {
        // This always returns null, so every caller must cope with a missing id.
        return null;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MAC address of the Wi-Fi interface, or null when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The application context is used because a WifiManager taken from an activity context
            // can keep that activity alive on older platform versions.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (SecurityException e) {
            // ACCESS_WIFI_STATE not granted
            return null;
        }
    }

    /**
     * Id of the logged-in customer (the "id" of the stored profile), or "" when nobody is logged
     * in.
     */
    public static String getCustomerId() {
        TreeMap<String, String> customer = ConfigurationStore.getCustomerData();
        // A missing profile or a missing "id" both give "". getTrackingInfo then tests for empty
        // and leaves user_id out.
        if (customer != null && customer.get("id") != null) {
            return customer.get("id");
        }
        return "";
    }

    /**
     * Adds the parameters every tracking event carries to params and returns it: the shop country,
     * the customer id when logged in, and the device model, maker and screen size.
     */
    public static HashMap<String, String> getTrackingInfo(HashMap<String, String> params, String countryCode) {
        // With a non-null map, the caller's own map is changed and returned.
        if (params == null) {
            params = new HashMap<>();
        }
        // A null country code leaves any "country" value already in params as it is.
        if (countryCode != null) {
            params.put("country", countryCode);
        }
        String customerId = getCustomerId();
        if (!TextUtils.isEmpty(customerId)) {
            params.put("user_id", customerId);
        }
        params.put("device", Build.MODEL);
        params.put("device_manufacturer", Build.MANUFACTURER);
        // Without an application context, display_size is left out. The size follows the current
        // orientation, for example "1080x1920".
        Context context = FoodpandaApplication.getAppContext();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            params.put("display_size", metrics.widthPixels + "x" + metrics.heightPixels);
        }
        return params;
    }

    /**
     * Reads the app settings ("force_update" and "should_update", each the lowest version name
     * that may go on without, e.g. "5.1.0") and compares the running version with them. Returns
     * "force_update" when the app is older than the forced minimum, else "should_update" when it
     * is older than the suggested one, else null (also when the version is unknown).
     */
    public static String getShouldForceUpdate(HashMap<String, String> appSettings) {
        if (appSettings == null) {
            return null;
        }
        String version = Utils.getAppVersion();
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // The forced minimum is checked first, so a version below both minimums gets force_update.
        // Example: running "5.0.9" with force "5.1.0" gives force_update.
        if (isOlder(version, appSettings.get(FORCE_UPDATE))) {
            return FORCE_UPDATE;
        }
        if (isOlder(version, appSettings.get(SHOULD_UPDATE))) {
            return SHOULD_UPDATE;
        }
        return null;
    }

    /**
     * Compares dotted version names part by part as numbers ("5.10" is newer than "5.9"); a
     * missing part counts as 0 and the digits at the start of a part are what counts ("2b" is 2).
     */
    private static boolean isOlder(String version, String minimum) {
        // An absent or empty minimum means no requirement.
        if (TextUtils.isEmpty(minimum)) {
            return false;
        }
        // Parts are split on dots. "5" and "5.0.0" compare equal because missing parts count as 0.
        String[] current = version.trim().split("\\.");
        String[] required = minimum.trim().split("\\.");
        int parts = Math.max(current.length, required.length);
        for (int i = 0; i < parts; i++) {
            int a = i < current.length ? leadingNumber(current[i]) : 0;
            int b = i < required.length ? leadingNumber(required[i]) : 0;
            // The first part that differs decides. "5.2" against "5.10" compares 2 with 10, so
            // "5.2" is older.
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /**
     * A part that starts with a non-digit gives 0, so "b2" is 0.
     */
    private static int leadingNumber(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // NameNotFoundException is what signals that the package is absent. Flags 0 read only
            // the basic package info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * GPS is off: tells the user the location could not be found and offers the location settings.
     */
    public static void buildAlertMessageNoGps(final Activity activity) {
        // A finishing activity has no window left to attach a dialog to, so none is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final TranslationUtils translations = TranslationUtils.getInstance();
        new AlertDialog.Builder(activity)
                .setMessage(translations.loadString(activity, null, null, R.string.NEXTGEN_ERROR_LOCATING))
                .setCancelable(true)
                .setPositiveButton(translations.loadString(activity, null, null, R.string.NEXTGEN_SETUP_LOCATION), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The check keeps devices without a location settings screen from failing
                        // with ActivityNotFoundException.
                        if (NavigationUtils.isIntentAvailable(activity.getPackageManager(), settings)) {
                            activity.startActivity(settings);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
