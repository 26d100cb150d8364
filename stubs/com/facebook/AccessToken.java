// Stand-in for the Facebook Android SDK 4.x AccessToken: the token of a signed-in user.
package com.facebook;

public final class AccessToken {

    private String token;

    public String getToken() {
        // Always null here, as nothing sets the field; the SDK's AccessToken always holds a token.
        return token;
    }
}
