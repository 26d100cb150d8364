/*
 * Posts the typed code in a one-key JSON body and reads the reply as a Verification.
 * hasToBeLoggedIn() marks the request as one for a logged-in customer, and the code is kept so
 * copy() can rebuild the body.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SMS confirmation code the customer typed in; the answer tells whether the mobile
 * number is now confirmed.
 */
public class PostVerificationCodeRequest extends JsonRequest<Verification> {

    private final String code;

    public PostVerificationCodeRequest(String code, VolleyListener<Verification> volleyListener, Listeners.FPLoadingListener loadingListener) {
        // The body comes from a static helper because it must exist before super() runs, when no
        // field can be set yet.
        super(Request.Method.POST, APIUrls.getCheckVerificationUrl(), buildCodeBody(code), volleyListener, loadingListener,
                new TypeToken<Verification>() {
                }.getType());
        this.code = code;
    }

    /**
     * The key comes from ApiKeys.VERIFICATION_CODE. A null code leaves the body as "{}", since
     * org.json removes a key put with null.
     */
    private static String buildCodeBody(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiKeys.VERIFICATION_CODE, code);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<Verification> copy() {
        return new PostVerificationCodeRequest(code, mVolleyListener, mLoadingListener);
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
