// Stand-in for the Facebook Android SDK 4.x LoginManager: a sign-in stand-in. A login is never
// granted: every login request answers onCancel to the registered callback, and no user is ever
// signed in.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final String TAG = "LoginManager";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The last callback registered hears the outcome of the next login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager argument is ignored, unlike the SDK, which registers the callback
        // with it.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "login asked for " + permissions + ": not signed in (cancelled)");
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** Nobody is signed in, so there is nothing to sign out. */
    public void logOut() {
        Log.d(TAG, "log out: no user was signed in");
    }
}
