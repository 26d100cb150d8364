package com.global.foodpanda.android.callbacks;

import com.facebook.login.LoginResult;

/**
 * This event is posted when Facebook login is successful.
 */
public class FacebookLoginSuccess {

    /**
     * Final and set once in the constructor, so subscribers all see the same login result.
     */
    public final LoginResult result;

    public FacebookLoginSuccess(final LoginResult result) {
        this.result = result;
    }
}
