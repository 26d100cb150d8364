/*
 * Sends a PUT with the country code and the number in a JSON body and requires a logged-in
 * customer. JsonRequestWithMap reads the updated customer into a TreeMap, and both inputs are kept
 * so copy() can rebuild the same body.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.JsonRequestWithMap;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the customer's mobile number and reads the updated customer as a string-to-string map;
 * a "token" in it replaces the current token (done by the caller).
 */
public class PutUserPhoneNumberRequest extends JsonRequestWithMap {

    private final String countryCode;
    private final String phoneNumber;

    public PutUserPhoneNumberRequest(String countryCode, String phoneNumber, VolleyListener<TreeMap<String, String>> volleyListener,
                                     Listeners.FPLoadingListener loadingListener) {
        // A PUT to the change-number URL, a separate endpoint from the customer URL that
        // PutCustomerRequest uses, though both read the reply as a TreeMap.
        super(Request.Method.PUT, APIUrls.getChangeUserPhoneNumberUrl(), buildPhoneBody(countryCode, phoneNumber), volleyListener,
                loadingListener, new TypeToken<TreeMap<String, String>>() {
                }.getType());
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Both keys come from ApiKeys. Each null argument is left out, so a null country code sends
     * only the number, and two nulls send "{}".
     */
    private static String buildPhoneBody(String countryCode, String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiKeys.PARAM_MOBILE_COUNTRY_CODE_KEY, countryCode);
            jsonObject.put(ApiKeys.PARAM_MOBILE_KEY, phoneNumber);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new PutUserPhoneNumberRequest(countryCode, phoneNumber, mVolleyListener, mLoadingListener);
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
