/*
 * Fetches the customer's vouchers from a URL built from the vendor id. Caching is off, a login is
 * required and a loading message is shown.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * GET request for the vouchers the customer can use, for one vendor when the id is positive.
 */
public class GetVouchers extends JsonRequest<ArrayList<PushVoucher>> {

    /**
     * Kept so copy can rebuild the same URL.
     */
    private final int vendorId;

    public GetVouchers(int vendorId, Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<PushVoucher>> volleyListener) {
        super(Request.Method.GET, APIUrls.getVouchersUrl(vendorId), null, volleyListener, loadingListener, new TypeToken<ArrayList<PushVoucher>>() {
        }.getType());
        // Caching is off, so vouchers used or added since the last call are not served from
        // Volley's cache.
        setShouldCache(false);
        this.vendorId = vendorId;
    }

    @Override
    protected JsonRequest<ArrayList<PushVoucher>> copy() {
        return new GetVouchers(vendorId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        // The request is marked as needing a logged-in customer.
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        // Shows the general loading text while the vouchers are fetched.
        return R.string.NEXTGEN_LOADING;
    }
}
