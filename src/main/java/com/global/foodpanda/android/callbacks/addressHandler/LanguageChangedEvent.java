/*
 * Event for a language change that holds the new Language and passes the instance count to the
 * base event's constructor.
 */
package com.global.foodpanda.android.callbacks.addressHandler;

import com.global.foodpanda.android.data.models.Language;

/**
 * AddressHandlerEvent triggered when we change language.
 */
public class LanguageChangedEvent extends AddressHandlerEvent {

    public final Language newLanguage;

    public LanguageChangedEvent(final Language newLanguage, final long currentInstanceCount) {
        super(currentInstanceCount);
        this.newLanguage = newLanguage;
    }
}
