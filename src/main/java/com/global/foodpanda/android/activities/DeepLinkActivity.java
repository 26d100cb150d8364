package com.global.foodpanda.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.UrlUtils;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;
import com.global.foodpanda.android.utils.vouchers.VoucherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Trampoline for deep links from pushes, banners and group order invitations. The query of the
 * link (keys as written by TrackingMaster: v, m, k, p, pv, s, a or lo and la, q, f, op, fd, o, oc,
 * and the voucher keys vc, vt, ed) is turned into typed extras. A vendor opens the restaurant
 * screen; anything else, or an app without a chosen country, goes through the splash screen, which
 * receives the extras and the navigation action. The screen itself shows nothing and finishes.
 */
public class DeepLinkActivity extends Activity {

    /**
     * Parsed as int. A value that is not a whole number is dropped, so a later getInt on that key
     * reads 0.
     */
    private static final String[] INT_KEYS = {"v", "m", "k", "p", "pv"};
    private static final String[] BOOLEAN_KEYS = {"op", "fd"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink(getIntent());
    }

    /**
     * Started with SINGLE_TOP, so a link that arrives while this screen is on top comes here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    private void handleDeepLink(Intent intent) {
        // Set for every link, including those that end on the splash screen.
        FoodpandaApplication.sOpenWithDeeplink = true;

        // A copy, so the typed query values do not touch the intent's own extras. A query key
        // replaces an extra of the same name.
        Bundle params = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            addQueryParams(params, UrlUtils.getQueryMap(data.toString()));
        }

        // Runs on the merged bundle, after the query values have their types.
        VoucherUtils.checkIntentForVoucher(params);

        String action = getNavigationAction(params);
        params.putString(ApiKeys.BUNDLE_NAVIGATION_ACTION_CONTEXT, action);

        boolean hasCountry = ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getCountry() != null;

        Intent target;
        // A missing or unparsable vendor gives getInt 0, which sends the link through the splash
        // screen.
        if (hasCountry && params.getInt("v") > 0) {
            target = new Intent(this, RestaurantActivity.class);
            target.putExtras(params);
            // Replaces the int "v" with a Vendor under the same key. The restaurant screen reads a
            // Vendor there, while the splash path keeps the int.
            target.putExtra("v", new Vendor(params.getInt("v")));
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            target = NavigationUtils.goToSplashScreen(this);
            target.putExtras(params);
        }
        startActivity(target);
        finish();
    }

    /**
     * Numbers become int extras (the voucher expiry a long), flags booleans, the cuisine list a
     * string list, and an area id or a position an Area. Values that do not parse are left out.
     */
    private static void addQueryParams(Bundle params, HashMap<String, String> query) {
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                if (Arrays.asList(INT_KEYS).contains(key)) {
                    params.putInt(key, Integer.parseInt(value));
                } else if (Arrays.asList(BOOLEAN_KEYS).contains(key)) {
                    // "1" or "true" in any letter case is true. Every other value is false, never
                    // dropped.
                    params.putBoolean(key, "1".equals(value) || Boolean.parseBoolean(value));
                } else if ("ed".equals(key)) {
                    params.putLong(key, Long.parseLong(value));
                } else if ("f".equals(key)) {
                    // Split on commas, e.g. "x,y" gives [x, y]. Trailing empty pieces are left out
                    // by split.
                    params.putStringArrayList(key, new ArrayList<String>(Arrays.asList(value.split(","))));
                } else if (!"a".equals(key) && !"lo".equals(key) && !"la".equals(key)) {
                    params.putString(key, value);
                }
            } catch (NumberFormatException e) {
                // A malformed value is dropped
            }
        }

        Area area = getArea(query);
        if (area != null) {
            params.putParcelable("a", area);
        }
    }

    private static Area getArea(HashMap<String, String> query) {
        Area area = null;
        try {
            // An area id wins over a position. A position needs both lo and la.
            if (!TextUtils.isEmpty(query.get("a"))) {
                area = new Area();
                area.setId(Integer.parseInt(query.get("a")));
            } else if (!TextUtils.isEmpty(query.get("lo")) && !TextUtils.isEmpty(query.get("la"))) {
                area = new Area();
                area.setLongitude(Double.parseDouble(query.get("lo")));
                area.setLatitude(Double.parseDouble(query.get("la")));
            }
        } catch (NumberFormatException e) {
            area = null;
        }
        return area;
    }

    private static String getNavigationAction(Bundle params) {
        // The order decides: a vendor beats everything else, a category beats a menu, and orders
        // beat an area.
        if (params.getInt("v") > 0) {
            if (params.getInt("k") > 0) {
                return ApiKeys.ACTION_CATEGORY;
            } else if (params.getInt("m") > 0) {
                return ApiKeys.ACTION_MENU;
            }
            return ApiKeys.ACTION_VENDOR;
        } else if (params.containsKey("o") || params.containsKey("oc")) {
            return ApiKeys.ACTION_PAST_ORDERS;
        } else if (params.get("a") instanceof Area) {
            // An Area built from lo and la has a latitude; one built from an id has none and gives
            // the area action.
            return ((Area) params.get("a")).getLatitude() != null ? ApiKeys.ACTION_GEOLOCATION : ApiKeys.ACTION_AREA;
        }
        return ApiKeys.ACTION_NONE;
    }
}
