package com.global.foodpanda.android.callbacks.basket;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;

/**
 * This event is posted when the basket is calculated, carrying either the response or the error.
 */
public class BasketCalculatedEvent {

    /**
     * Either response or error is expected to be set, so subscribers should check error before
     * using response.
     */
    public final ShoppingCartResponse response;

    public final VolleyError error;

    public BasketCalculatedEvent(final ShoppingCartResponse response, final VolleyError error) {
        this.response = response;
        this.error = error;
    }
}
