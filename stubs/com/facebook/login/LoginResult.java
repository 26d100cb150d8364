// Stand-in for the Facebook Android SDK 4.x LoginResult: what a successful login yields.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
