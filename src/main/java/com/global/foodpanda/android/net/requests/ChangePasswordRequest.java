/*
 * Sends a password change as a PUT with the caller's JSON. It parses the reply through
 * JsonRequestWithMap into a TreeMap of string keys to string values. The JSONObject must be
 * non-null, since it is serialized in the constructor. It is also kept in a final field so copy
 * can send it again. The user must be logged in.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.JsonRequestWithMap;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import org.json.JSONObject;

public class ChangePasswordRequest extends JsonRequestWithMap {

    private final JSONObject passwordJson;

    public ChangePasswordRequest(JSONObject passwordJson, Listeners.FPLoadingListener loadingListener, VolleyListener<TreeMap<String, String>> volleyListener) {
        super(com.android.volley.Request.Method.PUT, APIUrls.getChangePasswordUrl(), passwordJson.toString(), volleyListener, loadingListener, new TypeToken<TreeMap<String, String>>() {
        }.getType());
        this.passwordJson = passwordJson;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new ChangePasswordRequest(passwordJson, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_UPDATING_PASSWORD;
    }
}
