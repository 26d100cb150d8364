/*
 * Supplies the customer address form configuration to the inherited user form, so the fields that
 * UserFormView and BaseAccountView build, fill, validate and collect are the address fields.
 */
package com.global.foodpanda.android.custom.views.account;

import android.content.Context;
import android.util.AttributeSet;

import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.utils.ConfigurationStore;

public class AddressFormView extends UserFormView {

    public AddressFormView(Context context) {
        super(context);
    }

    public AddressFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddressFormView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Called from UserFormView's constructors through initialize, before this class's constructor
     * body runs. Returning null when the configuration or its API part is missing makes
     * buildUserDataForm add no fields.
     */
    @Override protected FormConfiguration getFormConfig() {
        return (ConfigurationStore.getConfiguration() != null) &&
               (ConfigurationStore.getConfiguration().getApiConfiguration() != null) ?
               ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration()
                                                                                     : null;
    }
}
