/*
 * Checks with the server whether the logged-in customer's mobile number is verified, without a
 * loading message and without using cached replies.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

/**
 * Polls whether the customer's mobile number is confirmed.
 */
public class GetVerificationNeededRequest extends JsonRequest<Verification> {

    public GetVerificationNeededRequest(VolleyListener<Verification> volleyListener, Listeners.FPLoadingListener loadingListener) {
        super(Request.Method.GET, APIUrls.getCheckVerificationUrl(), null, volleyListener, loadingListener, new TypeToken<Verification>() {
        }.getType());
        // Turning caching off makes each poll go to the network instead of reusing Volley's cached
        // reply.
        setShouldCache(false);
    }

    @Override
    protected JsonRequest<Verification> copy() {
        // The constructor takes the listener before the loading listener, the reverse of the other
        // requests here.
        return new GetVerificationNeededRequest(mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        // The request is marked as needing a logged-in customer.
        return true;
    }

    /**
     * A background poll: no loading message.
     */
    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }
}
