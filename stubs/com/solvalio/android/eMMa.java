// Stand-in for the eMMa SDK (push, in-app messages and analytics) class eMMa: records the
// session, the user, the events and the orders in memory. It shows no promos, ad balls, strips,
// banners or web views; a push arrives only as an opened notification's intent (EXTRA_PUSH_TAG).
// Nothing is sent anywhere.
package com.solvalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class eMMa {

    /** The extra of an opened notification's intent that holds its tag. */
    public static final String EXTRA_PUSH_TAG = "emma_push_tag";

    private static final String TAG = "eMMa";
    private static final int MAX_KEPT = 100;

    private static boolean debuggerOutput;
    private static String sessionKey;
    private static Class<?> pushActivityClass;
    private static int startedActivities;

    private static String userId;
    private static String userEmail;
    private static final Map<String, String> userInfo = new HashMap<String, String>();

    private static final List<String> events = new ArrayList<String>();

    private static Map<String, Object> currentOrder;
    private static final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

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

    public static synchronized void starteMMaSession(Application app, String key) {
        sessionKey = key;
        log("session started");
    }

    /** Notifications would open the given activity; no push arrives through this stand-in. */
    public static synchronized void startPushSystem(Application app, Class<?> activityClass) {
        pushActivityClass = activityClass;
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

    public static synchronized void onStart(Activity activity) {
        startedActivities++;
    }

    public static synchronized void onStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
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

    public static synchronized void trackEvent(Context context, String token) {
        events.add(token);
        if (events.size() > MAX_KEPT) {
            events.remove(0);
        }
        log("event " + token);
    }

    public static synchronized void loginUserID(Context context, String user, String email) {
        userId = user;
        userEmail = email;
        log("login " + user);
    }

    public static synchronized void registerUserID(Context context, String user, String email) {
        userId = user;
        userEmail = email;
        log("register " + user);
    }

    public static synchronized void trackExtraUserInfo(Context context, Map<String, String> info) {
        if (info != null) {
            userInfo.putAll(info);
        }
        log("user info " + info);
    }

    /** Opens an order; addProduct adds its lines and trackOrder closes it. */
    public static synchronized void startOrder(Context context, String orderId, String email, float total,
            String currency, String discount) {
        currentOrder = new HashMap<String, Object>();
        currentOrder.put("id", orderId);
        currentOrder.put("email", email);
        currentOrder.put("total", total);
        currentOrder.put("currency", currency);
        currentOrder.put("discount", discount);
        currentOrder.put("products", new ArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    public static synchronized void addProduct(String productId, String name, int quantity, float price) {
        if (currentOrder == null) {
            log("product " + productId + " added with no open order");
            return;
        }
        Map<String, Object> line = new HashMap<String, Object>();
        line.put("id", productId);
        line.put("name", name);
        line.put("quantity", quantity);
        line.put("price", price);
        ((List<Map<String, Object>>) currentOrder.get("products")).add(line);
    }

    public static synchronized void trackOrder(Context context) {
        if (currentOrder == null) {
            log("trackOrder with no open order");
            return;
        }
        orders.add(currentOrder);
        if (orders.size() > MAX_KEPT) {
            orders.remove(0);
        }
        log("order " + currentOrder);
        currentOrder = null;
    }
}
