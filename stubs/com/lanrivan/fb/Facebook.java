// Stand-in for the old Facebook Android SDK (v1) class Facebook, which the app carries in its
// own package. A sign-in stand-in: authorize always answers onCancel, so no session is ever
// made, and Graph requests fail as no Facebook service is reached.
package com.lanrivan.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrivan.fb.dialog.DialogError;

import java.io.IOException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String accessToken;
    /** When the token expires, in ms since the epoch; 0 means it does not expire. */
    private long accessExpires;

    /**
     * appId is ignored; the real class keeps it and throws IllegalArgumentException when it is
     * null.
     */
    public Facebook(String appId) {
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** The login is never granted: the listener hears onCancel. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onCancel();
    }

    /** No login screen was opened, so no result is ever Facebook's to handle. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) throws IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        throw new IOException("Facebook is not reachable: " + httpMethod + " " + graphPath + " not sent");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
