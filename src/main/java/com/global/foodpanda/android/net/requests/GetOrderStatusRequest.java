/*
 * Fetches the status details of an order as an OrderStatusDetailsResponse. It can attach the
 * shopping cart the caller already holds before the listener sees the result. Whether a cart was
 * given also goes into URL building, as the boolean passed to APIUrls.getUrlOrderStatus. Dates in
 * the body are parsed with a fixed pattern, and requireOAuth returns true for the base class.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetOrderStatusRequest extends JsonRequest<OrderStatusDetailsResponse> {

    private String orderId;
    private Area area;
    private ShoppingCartResponse shoppingCartResponse;

    public GetOrderStatusRequest(ShoppingCartResponse shoppingCartResponse, String orderId, Area area, VolleyListener<OrderStatusDetailsResponse> listener, Listeners.FPLoadingListener loadingListener) {
        super(
                Method.GET,
                APIUrls.getUrlOrderStatus(orderId, shoppingCartResponse == null, area),
                null,
                listener,
                loadingListener,
                new TypeToken<OrderStatusDetailsResponse>() {
                }.getType()
        );

        this.orderId = orderId;
        // Date fields in the status body are parsed with this pattern: four-digit year, month and
        // day joined by dashes, then a space and a 24-hour time to the second.
        withDateFormat("yyyy-MM-dd HH:mm:ss");
        this.shoppingCartResponse = shoppingCartResponse;
        this.area = area;
    }

    /**
     * Attaches the caller's cart to a non-null response just before the base class delivers it. A
     * null response, or a request built without a cart, is passed on unchanged.
     */
    @Override
    protected void deliverResponse(OrderStatusDetailsResponse response) {
        if (response != null && shoppingCartResponse != null) {
            response.setShoppingCartResponse(shoppingCartResponse);
        }
        super.deliverResponse(response);
    }

    @Override
    protected JsonRequest<OrderStatusDetailsResponse> copy() {
        return new GetOrderStatusRequest(shoppingCartResponse, orderId, area, mVolleyListener, mLoadingListener);
    }

    /**
     * Returns 0 instead of a string resource id, so no message resource is named. Android never
     * assigns 0 as a resource id.
     */
    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
