package com.global.foodpanda.android.callbacks;

/**
 * Notify a push voucher has been deleted
 */
public class PushVoucherDeletedEvent {

    /**
     * Carries no data; subscribers must reload voucher state themselves.
     */
    public PushVoucherDeletedEvent() {
    }
}
