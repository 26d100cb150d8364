/*
 * Wraps the session token string that Gson reads from session_token. It is Serializable with a
 * fixed serialVersionUID, so stored forms stay readable.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionToken implements Serializable {

    private static final long serialVersionUID = 5808795120464031004L;

    @SerializedName("session_token")
    private String sessionToken;

    public SessionToken() {
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
