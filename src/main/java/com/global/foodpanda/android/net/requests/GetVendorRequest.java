package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

/**
 * GET request for one vendor with its menus, discounts, cuisines and payment types. The vendor is
 * not delivered on its own: its metadata (open state, expedition types, events) is fetched next
 * with GetVendorMetaData, which delivers the completed vendor to the same listener.
 */
public class GetVendorRequest extends JsonRequest<Vendor> {

    private final boolean isGroupOrder;
    /**
     * vendorId is kept only so copy() can rebuild the URL; area is also handed to the metadata
     * request.
     */
    private final int vendorId;
    private final Area area;

    public GetVendorRequest(boolean isGroupOrder, int vendorId, Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<Vendor> volleyListener) {
        super(Request.Method.GET, APIUrls.getVendorUrl(vendorId, area), null, volleyListener, loadingListener, new TypeToken<Vendor>() {
        }.getType());
        this.isGroupOrder = isGroupOrder;
        this.vendorId = vendorId;
        this.area = area;
    }

    @Override
    protected void deliverResponse(Vendor response) {
        // With no vendor there is nothing to complete, so the listener gets null directly and no
        // metadata request is made.
        if (response == null) {
            super.deliverResponse(null);
            return;
        }
        // The metadata request takes over the listener, the tag and the loading; it is started
        // before this loading is hidden so the indicator does not flicker.
        JsonRequest<Vendor> metaDataRequest = new GetVendorMetaData(response, area, mLoadingListener, mVolleyListener).withTag(getTag());
        // A forced loading is carried over, so the follow-up shows its indicator the same way this
        // request did.
        if (mShowLoadingForced) {
            metaDataRequest.withLoadingForced();
        }
        metaDataRequest.start();
        hideLoading();
    }

    @Override
    protected JsonRequest<Vendor> copy() {
        // The group order flag is kept, so a copy also asks for a token.
        return new GetVendorRequest(isGroupOrder, vendorId, area, mLoadingListener, mVolleyListener);
    }

    /**
     * A vendor opened for a group order is read with a token, as the other group order calls are.
     */
    @Override
    protected boolean requireOAuth() {
        return isGroupOrder;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
    }
}
