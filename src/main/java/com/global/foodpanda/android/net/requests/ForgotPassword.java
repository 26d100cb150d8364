/*
 * Asks the server to start a password reset for an email address, sent by GET with the address
 * encoded into the URL. It reports only whether the call succeeded. parseResponse never reads the
 * body: a response that ApiResponse.isValid accepts becomes true, and anything else becomes an
 * ApiError. copy keeps the raw email, so each request encodes it once.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.UrlUtils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class ForgotPassword extends JsonRequest<Boolean> {
    private String email;

    public ForgotPassword(String email, Listeners.FPLoadingListener loadingListener,
            VolleyListener<Boolean> volleyListener) {
        super(Method.GET, APIUrls.getForgotPasswordUrl(UrlUtils.encodeString(email)), null, volleyListener, loadingListener,
                new TypeToken<Boolean>() {
                }.getType());
        this.email = email;
    }

    @Override
    protected Response<Boolean> parseResponse(NetworkResponse response) {
        // The ApiError wraps the whole NetworkResponse, so listeners can read the exception type
        // from it as the group listeners do.
        if (!ApiResponse.isValid(response)) {
            return Response.error(new ApiError(response));
        }

        // The body is ignored; only the cache metadata from the response headers comes along with
        // true.
        return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected JsonRequest<Boolean> copy() {
        return new ForgotPassword(email, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        // Returns 0 rather than a string resource id, so this request names no loading text.
        return 0;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
