// Stand-in for the old Facebook Android SDK (v1) sample's SessionEvents, which the app carries in
// its own package: tells the registered listeners how a login ended.
package com.lanrivan.fb;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

    public static synchronized void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    /** No session is ever made, so none ends: these listeners hear nothing. */
    public static void addLogoutListener(LogoutListener listener) {
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : copy(authListeners)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : copy(authListeners)) {
            listener.onAuthFail(error);
        }
    }

    private static synchronized <T> List<T> copy(List<T> listeners) {
        return new ArrayList<T>(listeners);
    }
}
