/*
 * Updates one stored address by PUTting the caller's address JSON to the id-based customer address
 * URL, and parses the returned Address. The JSONObject must be non-null because the constructor
 * serializes it. It is kept together with the id so copy can repeat the call. A logged-in user is
 * required.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class EditUserAddress extends JsonRequest<Address> {

    private JSONObject addressJson;
    private int addressId;

    public EditUserAddress(int addressId, JSONObject addressJson, Listeners.FPLoadingListener loadingListener,
            VolleyListener<Address> volleyListener) {
        // The same id-based URL as address deletion; only the method and the body differ.
        super(com.android.volley.Request.Method.PUT, APIUrls.getCustomerAddressUrlWithId(addressId),
                addressJson.toString(), volleyListener, loadingListener,
                new TypeToken<Address>() {
                }.getType());
        this.addressJson = addressJson;
        this.addressId = addressId;
    }

    @Override
    protected JsonRequest<Address> copy() {
        return new EditUserAddress(addressId, addressJson, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_UPDATING_ADDRESS;
    }
}
