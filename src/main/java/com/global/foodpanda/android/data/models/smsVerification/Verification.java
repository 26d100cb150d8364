package com.global.foodpanda.android.data.models.smsVerification;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the customer's mobile number has been confirmed.
 */
public class Verification {

    /**
     * Stays false when the JSON lacks the field.
     */
    @SerializedName("is_mobile_confirmed")
    private boolean mobileConfirmed;

    public boolean isMobileConfirmed() {
        return mobileConfirmed;
    }
}
