/*
 * Builds a GET request that fetches the 3-D Secure result for one order code and parses the reply
 * into a PayResponse. The order code goes into the URL from APIUrls and into a one-field JSON
 * body. The request needs a logged-in user, is kept out of Volley's cache and can be rebuilt
 * through copy.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.payment.PayResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Adyen3DSecure extends JsonRequest<PayResponse> {
    private String orderCode;

    public Adyen3DSecure(String orderCode, Listeners.FPLoadingListener loadingListener, VolleyListener<PayResponse> volleyListener) {
        super(com.android.volley.Request.Method.GET, APIUrls.get3DSecureUrl(orderCode), appendLanguageParam(orderCode), volleyListener, loadingListener, new TypeToken<PayResponse>() {
        }.getType());
        setShouldCache(false);
        this.orderCode = orderCode;
    }

    /**
     * Returns {"order_code": orderCode} with no other field; a null order code drops the key,
     * giving {}.
     */
    private static String appendLanguageParam(String orderCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_code", orderCode);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<PayResponse> copy() {
        // Rebuilds from the saved order code and the same two listeners, so the copy targets the
        // same URL with the same body.
        return new Adyen3DSecure(orderCode, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
