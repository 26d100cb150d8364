// Stand-in for the Facebook Android SDK 4.x FacebookSdk: keeps the application context and the
// application id. No Facebook service is reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }
}
