/*
 * Fetches the vendors for an area, and for a non-empty list hands the response to
 * GetVendorsMetaData instead of delivering it.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

/**
 * GET request for the vendors delivering to an area. A non-empty list is completed with the
 * vendors' metadata by GetVendorsMetaData, which then delivers it to the same listener.
 */
public class GetVendorsRequest extends JsonRequest<VendorsResponse> {

    /**
     * Kept for building the metadata request and for copy.
     */
    private final Area area;

    public GetVendorsRequest(Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<VendorsResponse> volleyListener) {
        super(Request.Method.GET, APIUrls.getVendorsListUrl(area), null, volleyListener, loadingListener, new TypeToken<VendorsResponse>() {
        }.getType());
        this.area = area;
    }

    @Override
    protected void deliverResponse(VendorsResponse response) {
        // A null response, or a missing or empty vendor list, is delivered at once and no metadata
        // request is made.
        if (response == null || response.getVendors() == null || response.getVendors().isEmpty()) {
            super.deliverResponse(response);
            return;
        }
        // The tag is carried over, so cancelling by this request's tag also reaches the follow-up
        // request.
        JsonRequest<VendorsResponse> metaDataRequest = new GetVendorsMetaData(area, response, mLoadingListener, mVolleyListener).withTag(getTag());
        // Forced loading carries over, so the follow-up shows progress the same way.
        if (mShowLoadingForced) {
            metaDataRequest.withLoadingForced();
        }
        // The follow-up starts before this request hides its loading, so the indicator stays up
        // across both steps.
        metaDataRequest.start();
        hideLoading();
    }

    @Override
    protected JsonRequest<VendorsResponse> copy() {
        return new GetVendorsRequest(area, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
    }
}
