package com.global.foodpanda.android.callbacks.basket;

import com.global.foodpanda.android.data.models.Address;

/**
 * This is an event that is used to tell which address was selected.
 */
public class NewAddressSelectedEvent {

    /**
     * The address the user picked, passed on to subscribers as given.
     */
    public final Address newAddress;

    public NewAddressSelectedEvent(final Address newAddress) {
        this.newAddress = newAddress;
    }
}
