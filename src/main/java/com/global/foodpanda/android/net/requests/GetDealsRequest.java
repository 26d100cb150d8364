/*
 * Fetches the deals for one area as an ArrayList of Deal, with the URL built from the area through
 * APIUrls. Parsing is left to the base class. The area and the VolleyListener are kept in fields
 * so copy can rebuild the request.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetDealsRequest extends JsonRequest<ArrayList<Deal>> {
    /**
     * A separate reference to the listener passed to the constructor. copy hands this field on,
     * not the base class's mVolleyListener.
     */
    private VolleyListener<ArrayList<Deal>> listener;
    private Area area;

    public GetDealsRequest(Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<Deal>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getDealsListUrl(area),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<Deal>>() {

                }.getType()
        );

        this.area = area;
        this.listener = listener;
    }

    @Override
    protected JsonRequest<ArrayList<Deal>> copy() {
        // Reuses the area and this class's own listener field, so the copy reports to the same
        // listener and targets the same URL.
        return new GetDealsRequest(area, mLoadingListener, listener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_DEALS;
    }
}
