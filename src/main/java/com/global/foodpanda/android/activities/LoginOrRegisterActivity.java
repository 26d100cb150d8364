package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.global.foodpanda.android.fragments.user.LoginFragment;
import com.global.foodpanda.android.fragments.user.RegisterFragment;

/**
 * Log in or register, started for a result. The extra "s" picks the page ("r" registers, anything
 * else logs in), "screen_tag" names the screen that asked and "email" fills in the login's email.
 * Both pages close the screen with RESULT_OK once the customer is logged in.
 */
public class LoginOrRegisterActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment(Bundle extras) {
        String screenTag = extras.getString("screen_tag");
        // "r" is compared as the constant, so a missing "s" extra opens the login page.
        if ("r".equals(extras.getString("s"))) {
            return RegisterFragment.getInstance(screenTag);
        }
        // The email extra may be absent, and then null is passed on.
        return LoginFragment.getInstance(screenTag, extras.getString("email"));
    }
}
