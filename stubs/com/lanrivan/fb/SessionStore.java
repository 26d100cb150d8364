// Stand-in for the old Facebook Android SDK (v1) sample's SessionStore, which the app carries in
// its own package: keeps a Facebook session's token and expiry in SharedPreferences.
package com.lanrivan.fb;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        return editor.commit();
    }

    /** @return whether the restored session is valid. */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString(TOKEN, null));
        session.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
