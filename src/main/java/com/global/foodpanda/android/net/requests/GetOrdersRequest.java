/*
 * Builds a GET request that downloads orders for an area, with two numeric ids and the area placed
 * in the URL by APIUrls.getReorderUrl. The constructor keeps the ids and the area so that copy can
 * rebuild the same request. The base JsonRequest parses the answer into ServerAnswer of
 * OrderStatusListResponse. hasToBeLoggedIn returning true marks the request as one that needs a
 * logged-in user.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetOrdersRequest extends JsonRequest<ServerAnswer<OrderStatusListResponse>> {

    private int secondaryId;
    private Area area;
    private int primaryId;

    public GetOrdersRequest(int primaryId, int secondaryId, Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<OrderStatusListResponse>> volleyListener) {
        super(Request.Method.GET, APIUrls.getReorderUrl(area, primaryId, secondaryId), null, volleyListener, loadingListener, new TypeToken<ServerAnswer<OrderStatusListResponse>>(){}.getType());
        this.area = area;
        this.secondaryId = secondaryId;
        this.primaryId = primaryId;
        // Sets the date pattern for this response to date plus time to the second, unlike the
        // date-only pattern used for reviews.
        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected JsonRequest<ServerAnswer<OrderStatusListResponse>> copy() {
        // The copy reuses the stored ids, the area and the current listeners, so it targets the
        // same URL and reports to the same callers.
        return new GetOrdersRequest(primaryId, secondaryId, area, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_ORDERS;
    }
}
