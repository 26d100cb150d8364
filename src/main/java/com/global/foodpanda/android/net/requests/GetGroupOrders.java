/*
 * Fetches a group order's shopping cart by its code and token, parsed into a
 * GroupOrderShoppingCartWrapper. Responses are never stored in Volley's cache, so every start goes
 * to the network. requireOAuth returns true for the base class. The code and token are kept so
 * copy can rebuild the same URL.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.checkout.GroupOrderShoppingCartWrapper;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetGroupOrders extends JsonRequest<GroupOrderShoppingCartWrapper> {

    private String groupOrderCode, groupOrderToken;

    public GetGroupOrders(String groupOrderCode, String groupOrderToken, Listeners.FPLoadingListener loadingListener, VolleyListener<GroupOrderShoppingCartWrapper> listener) {
        super(
                Method.GET,
                APIUrls.getGroupOrdersUrl(groupOrderCode, groupOrderToken),
                null,
                listener,
                loadingListener,
                new TypeToken<GroupOrderShoppingCartWrapper>() {
                }.getType()
        );
        // setShouldCache(false) keeps Volley from writing this response into its cache or serving
        // it from there.
        setShouldCache(false);

        this.groupOrderCode = groupOrderCode;
        this.groupOrderToken = groupOrderToken;
    }

    @Override
    protected JsonRequest<GroupOrderShoppingCartWrapper> copy() {
        return new GetGroupOrders(groupOrderCode, groupOrderToken, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_GROUP_ORDER_GET_ORDERS;
    }

    /**
     * Returns true to the base class hook for requests that need OAuth.
     */
    @Override
    protected boolean requireOAuth() {
        return true;
    }

}
