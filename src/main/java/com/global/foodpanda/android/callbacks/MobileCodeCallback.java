package com.global.foodpanda.android.callbacks;

import com.global.foodpanda.android.data.models.MobileCountryCode;

/**
 * This listener is used to get the selected mobile country code
 */
public interface MobileCodeCallback {

    /**
     * Called with the country code the user picked from the list.
     */
    void onCodeSelected(MobileCountryCode mobileCountryCode);
}
