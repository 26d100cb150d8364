package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * GET request for the app settings read by the update check of the start: "force_update" and
 * "should_update", each the lowest app version that may go on without updating. The check is
 * silent: a failed request shows no message, and the app goes on.
 */
public class GetUpdatesRequest extends JsonRequest<HashMap<String, String>> {

    public GetUpdatesRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<HashMap<String, String>> listener) {
        super(
                Request.Method.GET,
                APIUrls.URL_GET_UPDATES,
                null,
                listener,
                loadingListener,
                new TypeToken<HashMap<String, String>>() {
                }.getType()
        );
    }

    /**
     * Built from the same listeners, so a copy reports to the same places as this request.
     */
    @Override
    protected JsonRequest<HashMap<String, String>> copy() {
        return new GetUpdatesRequest(mLoadingListener, mVolleyListener);
    }

    /**
     * Every network error is reported as handled here, so the update check stays silent and the
     * start goes on.
     */
    @Override
    protected boolean handleNetworkError(VolleyError error) {
        return true;
    }

    /**
     * 0 means no loading message, as for the other background calls.
     */
    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }
}
