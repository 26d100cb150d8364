/*
 * Posts a new address for the logged-in customer to the URL that APIUrls.getCustomerAddressesUrl3
 * returns for 0, and parses the created Address from the reply. The caller's JSONObject becomes
 * the body. It is also kept in a field so copy repeats the same request with the same listeners.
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

public class CreateUserAddress extends JsonRequest<Address> {

    JSONObject addressJson;

    public CreateUserAddress(JSONObject addressObject,
            Listeners.FPLoadingListener loadingListener, VolleyListener<Address> volleyListener) {
        // addressObject must be non-null; it is serialized here, before the field is assigned.
        super(com.android.volley.Request.Method.POST, APIUrls.getCustomerAddressesUrl3(0),
                addressObject.toString(), volleyListener,
                loadingListener,
                new TypeToken<Address>() {
                }.getType());
        this.addressJson = addressObject;
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected JsonRequest<Address> copy() {
        return new CreateUserAddress(addressJson, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CREATING_NEW_ADDRESS;
    }
}
