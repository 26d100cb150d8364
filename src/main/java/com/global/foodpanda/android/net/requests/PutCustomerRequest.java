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
 * Saves the customer's data from the form JSON and reads the updated customer as a
 * string-to-string map; a "token" in it replaces the current token (done by the callers).
 */
public class PutCustomerRequest extends JsonRequestWithMap {

    private final JSONObject customerJson;

    /**
     * customerJson must not be null; the body is fixed here, and copy() serializes the object
     * again.
     */
    public PutCustomerRequest(JSONObject customerJson, VolleyListener<TreeMap<String, String>> volleyListener, Listeners.FPLoadingListener loadingListener) {
        // PUT to the same URL PostCustomerRequest posts to; this one needs a login, the POST only
        // a client token.
        super(Request.Method.PUT, APIUrls.getCustomerUrl(), customerJson.toString(), volleyListener, loadingListener, new TypeToken<TreeMap<String, String>>() {
        }.getType());
        this.customerJson = customerJson;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new PutCustomerRequest(customerJson, mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
