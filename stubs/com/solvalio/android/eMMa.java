// Stand-in for the eMMa SDK (push, in-app messages and analytics) class eMMa: it keeps nothing and
// sends nothing anywhere. It shows no promos, ad balls, strips, banners or web views; a push
// arrives only as an opened notification's intent (EXTRA_PUSH_TAG).
package com.solvalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.TabHost;

import java.util.Map;

public class eMMa {

    /** The extra of an opened notification's intent that holds its tag. */
    public static final String EXTRA_PUSH_TAG = "emma_push_tag";

    private static final String TAG = "eMMa";

    private static boolean debuggerOutput;

    private eMMa() {
    }

    public static void setDebuggerOutput(boolean enabled) {
        debuggerOutput = enabled;
    }

    private static void log(String message) {
        if (debuggerOutput) {
            Log.d(TAG, message);
        }
    }

    public static void starteMMaSession(Application app, String key) {
        log("session started");
    }

    /** Notifications would open the given activity. */
    public static void startPushSystem(Application app, Class<?> activityClass) {
        log("push system started for " + activityClass.getName());
    }

    /**
     * An opened notification starts the activity with its tag in EXTRA_PUSH_TAG: the tag is handed
     * on, once, to the activity's pushTag.
     */
    public static void continuePushSystem(Activity activity) {
        String tag = activity.getIntent().getStringExtra(EXTRA_PUSH_TAG);
        if (tag != null && activity instanceof eMMaNotificationInterface) {
            activity.getIntent().removeExtra(EXTRA_PUSH_TAG);
            ((eMMaNotificationInterface) activity).pushTag(tag);
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    // In-app messages: this stand-in has none to show.

    public static void checkForPromoOnTabHost(Activity activity, TabHost tabHost) {
        log("no promo for " + activity.getClass().getSimpleName());
    }

    public static void checkForAdBall(Activity activity) {
        log("no ad ball for " + activity.getClass().getSimpleName());
    }

    public static void checkForStrip(Activity activity) {
        log("no strip for " + activity.getClass().getSimpleName());
    }

    public static void checkForBanner(Activity activity) {
        log("no banner for " + activity.getClass().getSimpleName());
    }

    public static void checkForWebview(Activity activity) {
        log("no web view for " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(Context context, String token) {
        log("event " + token);
    }

    public static void loginUserID(Context context, String user, String email) {
        log("login " + user);
    }

    public static void registerUserID(Context context, String user, String email) {
        log("register " + user);
    }

    public static void trackExtraUserInfo(Context context, Map<String, String> info) {
        log("user info " + info);
    }

    public static void startOrder(Context context, String orderId, String email, float total,
            String currency, String discount) {
        log("order " + orderId);
    }

    public static void addProduct(String productId, String name, int quantity, float price) {
    }

    public static void trackOrder(Context context) {
    }
}
