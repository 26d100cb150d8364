/*
 * Immutable wrapper holding one OrderStatusDetailsResponse in a final field set at construction,
 * with no other state.
 */
package com.global.foodpanda.android.callbacks.basket;

import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;

/**
 * This event forwards an OrderStatusDetailsResponse.
 */
public class OrderStatusEvent {

    public final OrderStatusDetailsResponse response;

    public OrderStatusEvent(final OrderStatusDetailsResponse response) {
        this.response = response;
    }
}
