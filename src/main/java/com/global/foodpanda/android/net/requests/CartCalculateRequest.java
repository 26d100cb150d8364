/*
 * Sends the cart as JSON in a POST so the server calculates it, and parses the reply into a
 * ShoppingCartResponse. The caller's JSONObject must be non-null because it is serialized at once
 * for the body. It is also kept by reference, so copy re-serializes it and picks up any later
 * edits. Responses are not cached and the request uses OAuth.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CartCalculateRequest extends JsonRequest<ShoppingCartResponse> {

    private JSONObject cartJson;

    public CartCalculateRequest(JSONObject cartJson, Listeners.FPLoadingListener loadingListener, VolleyListener<ShoppingCartResponse> volleyListener) {
        super(com.android.volley.Request.Method.POST, APIUrls.getCalculateCartUrl(), cartJson.toString(), volleyListener, loadingListener, new TypeToken<ShoppingCartResponse>() {
        }.getType());
        setShouldCache(false);
        this.cartJson = cartJson;
        // Gives the base request the yyyy-MM-dd pattern, meaning year, month and day with no time
        // part.
        withDateFormat("yyyy-MM-dd");
    }

    @Override
    protected JsonRequest<ShoppingCartResponse> copy() {
        return new CartCalculateRequest(cartJson, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CALCULATING_BASKET;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
