package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

/**
 * Asks whether a vendor delivers to an area; the answer is a plain boolean under "data".
 */
public class ValidateAreaForVendorRequest extends JsonRequest<Boolean> {

    /**
     * Both fields are kept only so that copy() can rebuild the same URL.
     */
    private final int vendorId;
    private final Area area;

    public ValidateAreaForVendorRequest(int vendorId, Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<Boolean> volleyListener) {
        // The vendor and area go into the URL, and the GET has no body.
        super(Request.Method.GET, APIUrls.getValidateVendorArea(vendorId, area), null, volleyListener, loadingListener, new TypeToken<Boolean>() {
        }.getType());
        // The answer depends on the vendor's current state, so it is never taken from the cache.
        setShouldCache(false);
        this.vendorId = vendorId;
        this.area = area;
    }

    @Override
    protected JsonRequest<Boolean> copy() {
        // Note the argument order here: the loading listener comes before the volley listener,
        // unlike the other requests.
        return new ValidateAreaForVendorRequest(vendorId, area, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
