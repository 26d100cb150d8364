/*
 * Fetches the customer's stored recurring credit cards as an ArrayList of RecurringCreditCard with
 * a GET request. Parsing is left to the base class. The request is flagged through hasToBeLoggedIn
 * as one that needs a logged-in customer.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetCustomerCreditCardsRequest extends JsonRequest<ArrayList<RecurringCreditCard>> {

    public GetCustomerCreditCardsRequest(
            VolleyListener<ArrayList<RecurringCreditCard>> listener,
            Listeners.FPLoadingListener loadingListener
    ) {
        super(
                Method.GET,
                APIUrls.getCustomerGetCreditCardsUrl(),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<RecurringCreditCard>>() {
                }.getType()
        );
    }

    @Override
    protected JsonRequest<ArrayList<RecurringCreditCard>> copy() {
        // This constructor takes the VolleyListener first and the loading listener second, the
        // reverse of most requests here, and copy follows that order.
        return new GetCustomerCreditCardsRequest(mVolleyListener, mLoadingListener);
    }

    /**
     * Returns true to the base class hook for requests that need a logged-in customer.
     */
    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_CARDS;
    }

}
