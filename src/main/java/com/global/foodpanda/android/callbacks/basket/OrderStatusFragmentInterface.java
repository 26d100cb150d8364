/*
 * Contract for reading an order code and the current status response and for requesting the
 * thank-you screen.
 */
package com.global.foodpanda.android.callbacks.basket;

import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;

public interface OrderStatusFragmentInterface {

    String getOrderCode();

    void showThankYouScreen();

    OrderStatusDetailsResponse getCurrentResponse();
}
