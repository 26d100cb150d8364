package com.global.foodpanda.android.callbacks;

import com.global.foodpanda.android.data.models.PushVoucher;

/**
 *
 * <p>
 * Used when a new push voucher is received
 *</p>
 */
public class NewPushVoucherEvent {

    /**
     * Final reference to the voucher that arrived, fixed at construction.
     */
    public final PushVoucher voucher;

    public NewPushVoucherEvent(final PushVoucher voucher) {
        this.voucher = voucher;
    }
}
