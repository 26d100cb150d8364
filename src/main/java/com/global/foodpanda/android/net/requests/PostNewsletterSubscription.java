package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Subscribes an email to the newsletter of a city ({"email", "city_id"}); the answer is the
 * message to show, a plain string under "data".
 */
public class PostNewsletterSubscription extends JsonRequest<String> {

    private final JSONObject subscriptionJson;

    public PostNewsletterSubscription(JSONObject subscriptionJson, VolleyListener<String> volleyListener, Listeners.FPLoadingListener loadingListener) {
        // The body is fixed here from subscriptionJson, which must not be null; copy() serializes
        // the object again, so later changes reach only copies.
        super(Request.Method.POST, APIUrls.getNewsletterSubscriptionUrl(), subscriptionJson.toString(), volleyListener, loadingListener, new TypeToken<String>() {
        }.getType());
        // The URL has no nocache value, so the answer is kept out of the cache here.
        setShouldCache(false);
        this.subscriptionJson = subscriptionJson;
    }

    @Override
    protected JsonRequest<String> copy() {
        return new PostNewsletterSubscription(subscriptionJson, mVolleyListener, mLoadingListener);
    }

    /**
     * A token is asked for, though no login is required.
     */
    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
