/*
 * Sends a DELETE with no body for one customer address, named by its int id in the URL, and
 * expects no payload back. It needs a logged-in user, and copy builds the same request again from
 * the saved id and listeners.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class DeleteUserAddress extends JsonRequest<Void> {

    private int addressId;

    public DeleteUserAddress(int addressId, Listeners.FPLoadingListener loadingListener,
            VolleyListener<Void> volleyListener) {
        super(com.android.volley.Request.Method.DELETE, APIUrls.getCustomerAddressUrlWithId(addressId),
                null, volleyListener, loadingListener,
                new TypeToken<Void>() {
                }.getType());
        this.addressId = addressId;
    }

    @Override
    protected JsonRequest<Void> copy() {
        return new DeleteUserAddress(addressId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DELETING_ADDRESS;
    }

}
