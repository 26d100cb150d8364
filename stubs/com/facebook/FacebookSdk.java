// Stand-in for the Facebook Android SDK 4.x FacebookSdk: keeps nothing; no Facebook service is
// reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String id) {
    }
}
