/*
 * Builds a POST to the customer endpoint. The body is the given JSON, serialized once in the
 * constructor. The base JsonRequestWithMap turns the reply into a TreeMap, and copy() makes a
 * fresh request from the same object.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.JsonRequestWithMap;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Registers a customer from the form JSON (password included) and reads the created customer as a
 * string-to-string map. Needs a client token, not a login.
 */
public class PostCustomerRequest extends JsonRequestWithMap {

    /**
     * Kept only for copy(), which serializes it again. A change made to this object after
     * construction reaches a copy but not the body this request already holds.
     */
    private final JSONObject customerJson;

    public PostCustomerRequest(JSONObject customerJson, VolleyListener<TreeMap<String, String>> volleyListener, Listeners.FPLoadingListener loadingListener) {
        super(Request.Method.POST, APIUrls.getCustomerUrl(), customerJson.toString(), volleyListener, loadingListener, new TypeToken<TreeMap<String, String>>() {
        }.getType());
        this.customerJson = customerJson;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new PostCustomerRequest(customerJson, mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_REGISTER;
    }
}
