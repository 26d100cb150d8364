/*
 * Fetches a client-credentials OAuth token and holds other requests until the token arrives.
 * addRequestForToken gets the shared instance from getInstance, queues the waiting request in
 * pendingRequests and starts the POST, which is sent only once per instance. On success,
 * deliverResponse stores the token through Network.setOAuthData and restarts a clone of each
 * queued request. On failure, deliverError hands the same error to each queued request. Both paths
 * reset the static instance to null, so the next caller gets a fresh request with a new random
 * state value.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.FPLog;
import com.global.foodpanda.android.utils.UrlUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.Network;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetRequestToken extends JsonRequest<OAuthData> {

    /**
     * The shared token request. getInstance replaces it once it has delivered a response or been
     * canceled.
     */
    private static GetRequestToken instance;
    /**
     * Requests waiting for the token. The list is created on first use in addRequestForToken and
     * emptied after either outcome.
     */
    private ArrayList<JsonRequest<?>> pendingRequests;
    /**
     * Lets start add this instance to the queue at most once, however many requests wait on it.
     */
    private boolean started;

    private GetRequestToken() {
        // Both listeners are null because results go to pendingRequests through the overridden
        // deliver methods, not to one caller.
        super(Method.POST, APIUrls.getTokenUrl(), buildTokenParams(), null, null, new TypeToken<OAuthData>(){}.getType());
        setShouldCache(false);
    }

    /**
     * Builds the form-encoded body. The state value is a new 10-character random string each time
     * an instance is built.
     */
    private static String buildTokenParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("client_secret", "YOUR_CLIENT_SECRET");
        map.put("client_id", "android");
        map.put("grant_type", "client_credentials");
        map.put("scope", "API_CONSUMER API_GROUP_ORDERS");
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

    @Override
    protected JsonRequest<OAuthData> copy() {
        return null;
    }

    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }

    public static GetRequestToken getInstance() {

        // A request that has delivered or was canceled is replaced. Otherwise every caller shares
        // the request already in flight, so several callers cause only one token call.
        if (instance == null || instance.hasHadResponseDelivered() || instance.isCanceled()) {
            instance = new GetRequestToken();
        }
        return instance;
    }

    public static void addRequestForToken(JsonRequest<?> jRequest) {

        GetRequestToken instance = GetRequestToken.getInstance();

        if (instance.pendingRequests == null) {
            instance.pendingRequests = new ArrayList<>();
        }

        // Loading is shown at once; it is hidden for each request only after the token result is
        // handled.
        jRequest.showLoading();
        instance.pendingRequests.add(jRequest);
        instance.setShouldCache(false);
        instance.start();
    }

    @Override
    protected Response<OAuthData> parseResponse(NetworkResponse response) {

        Response<OAuthData> fpResponse;

        // Any status other than 200, or a null response, becomes an ApiError.
        if (response == null || response.statusCode != 200) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                String results = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Uses its own HH:mm date pattern instead of mDateFormat.
                Gson gson = new GsonBuilder().setDateFormat("HH:mm").create();
                OAuthData oData = gson.fromJson(results, new TypeToken<OAuthData>() {
                }.getType());

                fpResponse = Response.success(oData, HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }

        return fpResponse;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    protected void deliverResponse(OAuthData response) {
        if (response != null) {
            Network.setOAuthData(response);
        }
        // Cleared before the waiting requests restart, so any of them that asks for a token again
        // gets a new token request rather than this finished one.
        instance = null;
        if (pendingRequests != null) {
            for (JsonRequest<?> request : pendingRequests) {
                // Each waiting request runs again through a fresh clone, now that the token is
                // stored.
                request.clone().start();
                request.hideLoading();
            }
            pendingRequests.clear();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error.networkResponse != null) {
            //the server answered with an error, so the user is treated as logged out
            ConfigurationStore.userLoggedOut();
        }
        // As on success, the static instance is dropped before the waiting requests are told.
        instance = null;
        if (pendingRequests != null) {
            for (JsonRequest<?> request : pendingRequests) {
                // Every waiting request gets this error object directly and is not retried.
                request.deliverError(error);
                request.hideLoading();
            }
            pendingRequests.clear();
        }
    }

    @Override
    public void hideLoading() {
        if (pendingRequests != null) {
            for (JsonRequest<?> jReq : pendingRequests) {
                jReq.hideLoading();
            }
        }
    }

    @Override
    public void start() {

        // Later calls from addRequestForToken return here, so the POST joins the queue only once.
        if (started) {
            return;
        }
        started = true;
        FPLog.d("FoodpandaRequest", getUrl());
        try {
            FPLog.d("FoodpandaRequest", getHeaders().toString());
        } catch (AuthFailureError e) {
        }
        // getPriority returns IMMEDIATE, so this request is ranked above normal-priority requests
        // in the queue.
        Network.getQueue().add(this);
    }

}
