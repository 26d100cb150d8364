package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

/**
 * Asks the server to send a confirmation code by SMS to the customer's mobile number; no body is
 * sent and the answer carries no data.
 */
public class PostSendSmsVerificationSmsRequest extends JsonRequest<Void> {

    public PostSendSmsVerificationSmsRequest(VolleyListener<Void> volleyListener, Listeners.FPLoadingListener loadingListener) {
        // The number to send to is the one on the server for the logged-in customer, so no body is
        // needed.
        super(Request.Method.POST, APIUrls.getSendSmsVerificationUrl(), null, volleyListener, loadingListener, new TypeToken<Void>() {
        }.getType());
    }

    @Override
    protected JsonRequest<Void> copy() {
        return new PostSendSmsVerificationSmsRequest(mVolleyListener, mLoadingListener);
    }

    /**
     * Needs a login, as the number belongs to the customer's account.
     */
    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
