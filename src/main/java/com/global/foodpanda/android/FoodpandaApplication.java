package com.global.foodpanda.android;

import android.app.Application;
import android.content.Context;

import com.ad4screen.sdk.A4S;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.PreinstallStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.serverUtils.Network;

/**
 * Application base of the tree: keeps the application context and the A4S instance for the static
 * helpers, and runs the start-up the static stores need before any screen opens.
 */
public class FoodpandaApplication extends Application {

    /**
     * Set by the deep-link entry, so first-run hints stay hidden when the app was opened from a
     * link.
     */
    public static boolean sOpenWithDeeplink = false;

    /**
     * Null until onCreate runs, so getAppContext and getA4S give null before then.
     */
    private static Context sAppContext;
    private static A4S sA4S;

    @Override
    public void onCreate() {
        // Taken first, so the launch duration covers the whole start-up below.
        final long launchStart = System.currentTimeMillis();
        super.onCreate();
        sAppContext = getApplicationContext();

        // The preference stores come first: Network.init reads the stored auth through them.
        SharedPreferencesData.initiate(this);
        // This build carries no preinstallation key, so only a key stored earlier is kept.
        PreinstallStore.initWithContext(this, null);
        // Request queues and the stored OAuth data; no request is sent here.
        Network.init(this);
        // Default text -> string id map used to translate the texts set in layouts.
        TranslationUtils.initKeys(this);

        // Kept in the field so getA4S does not look it up on every call.
        sA4S = A4S.get(this);
        // Tag Manager container (bundled default first) and the launch event.
        GTMUtils.load(this);
        TrackingMaster.trackAppStart(launchStart);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The instance is taken in onCreate; before that it is looked up from the application context.
     */
    public static A4S getA4S() {
        // Before onCreate the context is null as well, so this returns null then.
        if (sA4S == null && sAppContext != null) {
            sA4S = A4S.get(sAppContext);
        }
        return sA4S;
    }
}
