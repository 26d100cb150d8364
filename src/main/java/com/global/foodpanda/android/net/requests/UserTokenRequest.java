/*
 * Builds a form-encoded POST to the token endpoint and overrides the content type and parsing of
 * the base JsonRequest, decoding a 200 reply straight into OAuthData with Gson. The email and
 * password are kept so copy() can rebuild the form, which also draws a new random state value.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.UrlUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Logs a customer in: asks the token endpoint for a token with the customer's email and password
 * (password grant). The reply is a raw {"access_token": ...}; the caller stores it.
 */
public class UserTokenRequest extends JsonRequest<OAuthData> {

    private final String email;
    private final String password;

    public UserTokenRequest(VolleyListener<OAuthData> volleyListener, Listeners.FPLoadingListener loadingListener, String email, String password) {
        super(Method.POST, APIUrls.getTokenUrl(), buildTokenParams(email, password), volleyListener, loadingListener, new TypeToken<OAuthData>() {
        }.getType());
        // The token reply is not stored in Volley's response cache.
        setShouldCache(false);
        this.email = email;
        this.password = password;
    }

    /**
     * The map goes through UrlUtils.encodeParameters, so the body is form key=value pairs, not
     * JSON. The content type below must match it.
     */
    private static String buildTokenParams(String email, String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("client_secret", "YOUR_CLIENT_SECRET");
        map.put("client_id", "android");
        map.put("grant_type", "password");
        map.put("scope", "API_CONSUMER API_GROUP_ORDERS");
        map.put("username", email);
        map.put("password", password);
        // A fresh 10-character random state is drawn on each build, so a copy() sends a different
        // state from the request it copies.
        map.put("state", Utils.randomString(10));
        return UrlUtils.encodeParameters(map);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    protected String getParamsEncoding() {
        return "utf-8";
    }

    /**
     * Replaces the base parsing. A null response or any status other than 200 becomes an ApiError
     * built from that response, so a 201, for example, also counts as an error.
     */
    @Override
    protected Response<OAuthData> parseResponse(NetworkResponse response) {
        Response<OAuthData> fpResponse;
        // Like the client token, only a 200 carries a token.
        if (response == null || response.statusCode != 200) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                // The body is decoded with the charset from the reply's headers and read by Gson
                // directly into OAuthData. The reply's cache headers go with the result.
                String results = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Gson gson = new GsonBuilder().create();
                OAuthData oData = gson.fromJson(results, new TypeToken<OAuthData>() {
                }.getType());
                fpResponse = Response.success(oData, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name ends as a ParseError, which Volley delivers to the
                // error listener like the ApiError above.
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }
        return fpResponse;
    }

    @Override
    protected JsonRequest<OAuthData> copy() {
        return new UserTokenRequest(mVolleyListener, mLoadingListener, email, password);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOG_IN;
    }
}
