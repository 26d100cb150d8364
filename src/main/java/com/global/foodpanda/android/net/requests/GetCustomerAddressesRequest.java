/*
 * Loads the saved addresses of one customer as an ArrayList of Address. The customer id builds the
 * URL through APIUrls and is stored for copy. The constructor registers
 * Address.ADDRESS_DESERIALIZER for the Address class, so parsing of each address goes through that
 * deserializer, not plain Gson field mapping.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetCustomerAddressesRequest extends JsonRequest<ArrayList<Address>> {

    private int customerId;

    public GetCustomerAddressesRequest(
            int customerId,
            Listeners.FPLoadingListener loadingListener,
            VolleyListener<ArrayList<Address>> listener
    ) {
        super(
                Request.Method.GET,
                APIUrls.getCustomerAddressesUrl3(customerId),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<Address>>() {
                }.getType()
        );
        this.customerId = customerId;
        // Registered after super, so it is in place before any response reaches the parser.
        setDeserializer(Address.ADDRESS_DESERIALIZER, Address.class);
    }

    @Override
    protected JsonRequest<ArrayList<Address>> copy() {
        return new GetCustomerAddressesRequest(customerId, mLoadingListener, mVolleyListener);
    }

    /**
     * Returns true to the base class hook, marking this request as one for a logged-in customer.
     */
    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_ADDRESSES;
    }

}
