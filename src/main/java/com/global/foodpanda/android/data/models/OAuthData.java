/*
 * Holds the customer's access token, which Gson reads from access_token, together with a logged-in
 * flag that is tracked separately in memory.
 */
package com.global.foodpanda.android.data.models;

import android.text.TextUtils;

import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.google.gson.annotations.SerializedName;

public class OAuthData {

    @SerializedName("access_token")
    private String accessToken;

    private boolean loggedIn = false;

    public String getToken() {
        return accessToken;
    }

    public void setToken(String accessToken) {
        this.accessToken = accessToken;
        // Each token change is saved at once under the country code that SharedPreferencesData
        // holds at call time. That country code must already be set when the token changes.
        ConfigurationStore.saveCustomerAuth(SharedPreferencesData.getCountryCode(), this);
    }

    public boolean isLogedIn() {
        return loggedIn;
    }

    public void setIsLogedIn(boolean logedIn) {
        this.loggedIn = logedIn;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances match when their tokens are equal, and two null tokens count as equal. The
        // logged-in flag is not compared.
        return o instanceof OAuthData ? TextUtils.equals(accessToken, ((OAuthData) o).accessToken) : super.equals(o);
    }
}
