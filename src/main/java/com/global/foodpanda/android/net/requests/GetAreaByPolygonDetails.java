/*
 * Fetches the details of the single area that matches a polygon and parses them straight into one
 * Area object. No custom parsing is done here. The polygon is kept only so that copy can rebuild
 * the same request.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetAreaByPolygonDetails extends JsonRequest<Area> {

    /**
     * Kept only for copy; the URL already embeds it.
     */
    private String polygon;

    public GetAreaByPolygonDetails(String polygon, Listeners.FPLoadingListener loadingListener, VolleyListener<Area> listener) {
        super(
                Request.Method.GET,
                APIUrls.getAreaByPolygonDetails(polygon),
                null,
                listener,
                loadingListener,
                new TypeToken<Area>() {
                }.getType()
        );
        this.polygon = polygon;
    }

    /**
     * Builds a fresh request with the same polygon and listeners, so
     * APIUrls.getAreaByPolygonDetails produces the same URL again.
     */
    @Override
    protected JsonRequest<Area> copy() {
        return new GetAreaByPolygonDetails(polygon, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
