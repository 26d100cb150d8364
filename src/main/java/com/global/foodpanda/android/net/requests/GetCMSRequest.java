/*
 * Downloads the help pages as an ArrayList of HelpPage with a plain GET request and no body.
 * Parsing, loading feedback and listener delivery all stay with the base JsonRequest.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.HelpPage;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetCMSRequest extends JsonRequest<ArrayList<HelpPage>> {
    public GetCMSRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<HelpPage>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getHelpPagesUrl(),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<HelpPage>>() {
                }.getType()
        );
    }

    @Override
    protected JsonRequest<ArrayList<HelpPage>> copy() {
        return new GetCMSRequest(mLoadingListener, mVolleyListener);
    }

    /**
     * Returns 0 instead of a string resource id. Android never assigns 0 to a resource, so no real
     * message is named for this request.
     */
    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }
}
