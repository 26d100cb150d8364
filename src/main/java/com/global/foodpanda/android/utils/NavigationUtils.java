package com.global.foodpanda.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.activities.AddressBookActivity;
import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.LoginOrRegisterActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.callbacks.ReloadConfigEvent;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.ReloadConfiguration;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.other.CMSFragment;
import com.global.foodpanda.android.fragments.restaurant.ProductDetailsFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Builds the intents that open the app's screens, and the two checks run after the country
 * configuration arrives (reload versions, country closed). The goTo methods only build the intent;
 * the caller adds its extras and flags and starts it.
 */
public class NavigationUtils {

    /**
     * These are the values carried by ReloadConfigEvent. A reloadType of 0 means no reload.
     */
    public static final int RELOAD_FULL = 1;
    public static final int RELOAD_LOCATION = 2;

    /**
     * Compares the reload versions of the loaded configuration with the ones stored for the
     * country. A raised full version asks for a full reload (all data cleared), a raised location
     * version for a location reload; the request is posted as a ReloadConfigEvent and true is
     * returned. The new versions are stored first, so the same raise is acted on once. On the first
     * configuration of a country (nothing stored yet) the versions are only stored.
     */
    public static boolean openReloadDialogNeeded() {
        CountryLocalData localData = ConfigurationStore.getConfiguration();
        ApiConfiguration configuration = localData != null ? localData.getApiConfiguration() : null;
        ReloadConfiguration reload = configuration != null ? configuration.getReloadConfiguration() : null;
        if (reload == null) {
            return false;
        }
        int storedFull = SharedPreferencesData.getFullReloadConfiguration();
        int storedLocation = SharedPreferencesData.getLocationReloadConfiguration();
        // Both stored versions at 0 count as nothing stored. A change from versions 0/0 is
        // therefore only stored, never acted on.
        boolean firstTime = storedFull == 0 && storedLocation == 0;
        int reloadType = 0;
        if (!firstTime) {
            // A full reload takes precedence. With stored 3/5 and loaded 4/6, only RELOAD_FULL is
            // posted. Only a raise counts; a lower version is stored without an event.
            if (reload.getFullReloadVersion() > storedFull) {
                reloadType = RELOAD_FULL;
            } else if (reload.getLocationReloadVersion() > storedLocation) {
                reloadType = RELOAD_LOCATION;
            }
        }
        // The versions are saved before posting, so a handler that calls this method again sees
        // them as current and gets false. Lowered versions are saved too, so the next raise is
        // measured from them.
        SharedPreferencesData.saveFullReloadConfiguration(reload.getFullReloadVersion());
        SharedPreferencesData.saveLocationReloadConfiguration(reload.getLocationReloadVersion());
        if (reloadType != 0) {
            EventBus.getDefault().post(new ReloadConfigEvent(reloadType));
            return true;
        }
        return false;
    }

    /**
     * Shows the "closed" notice when the configuration says the country's service is closed now.
     * Started from the application context, so it may be called from any thread.
     */
    public static void openClosedDialog() {
        CountryLocalData localData = ConfigurationStore.getConfiguration();
        ApiConfiguration configuration = localData != null ? localData.getApiConfiguration() : null;
        Context context = FoodpandaApplication.getAppContext();
        if (configuration != null && !configuration.isOpened() && context != null) {
            Intent intent = new Intent(context, FPClosedDialogActivity.class);
            // NEW_TASK is needed to start an activity from the application context. SINGLE_TOP and
            // REORDER_TO_FRONT bring an existing notice forward instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /**
     * True when an installed activity answers the intent. An explicit intent is checked against the
     * named component itself.
     */
    public static boolean isIntentAvailable(PackageManager packageManager, Intent intent) {
        if (packageManager == null || intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        // An explicit intent is resolved by its component. getActivityInfo throws
        // NameNotFoundException when that component is not installed.
        if (component != null) {
            try {
                packageManager.getActivityInfo(component, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        // MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, which are the ones
        // startActivity can reach with an implicit intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && !activities.isEmpty();
    }

    public static Intent goToSplashScreen(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    /**
     * The restaurant screen for a vendor ("v") in an area ("a").
     */
    public static Intent goToRestaurant(Context context, Vendor vendor, Area area) {
        Intent intent = goToRestaurantActivity(context);
        intent.putExtra("v", vendor);
        intent.putExtra("a", area);
        return intent;
    }

    public static Intent goToRestaurantActivity(Context context) {
        return new Intent(context, RestaurantActivity.class);
    }

    public static Intent goToOrderStatusActivity(Context context) {
        return FragmentHostActivity.getIntent(context, OrderStatusFragment.class);
    }

    public static Intent goToLoginOrRegister(Context context) {
        return new Intent(context, LoginOrRegisterActivity.class);
    }

    public static Intent goToAddressBook(Context context) {
        return new Intent(context, AddressBookActivity.class);
    }

    public static Intent goToHelp(Context context) {
        return FragmentHostActivity.getIntent(context, CMSFragment.class);
    }

    public static Intent goToProductDetailsActivity(Context context) {
        return FragmentHostActivity.getIntent(context, ProductDetailsFragment.class);
    }
}
