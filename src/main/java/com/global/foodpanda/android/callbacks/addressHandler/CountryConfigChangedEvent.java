package com.global.foodpanda.android.callbacks.addressHandler;

import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;

/**
 * AddressHandlerEvent triggered when we set a new country config.
 */
public class CountryConfigChangedEvent extends AddressHandlerEvent {

    // The selected country code
    public final String countryCode;

    // The selected language code, or null if no configuration or language is set
    public final String mLanguageCode;

    /**
     * Captures the country and language at construction time, so later config changes do not alter
     * an event already posted.
     */
    public CountryConfigChangedEvent(final long currentInstanceCount) {
        super(currentInstanceCount);
        this.countryCode = SharedPreferencesData.getCountryCode();

        // Guards both the configuration and its language; if either is missing, mLanguageCode
        // stays null instead of throwing.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getLanguage() != null) {
            mLanguageCode = ConfigurationStore.getConfiguration().getLanguage().getLanCode();
        } else {
            mLanguageCode = null;
        }
    }
}
