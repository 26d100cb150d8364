package com.global.foodpanda.android.callbacks.basket;

/**
 * This event is posted when the user account data has been updated
 */
public class AccountDataUpdated {

    /**
     * Carries no data; subscribers must read the updated account themselves.
     */
    public AccountDataUpdated() {
    }
}
