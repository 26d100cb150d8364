package com.global.foodpanda.android.callbacks.addressHandler;

/**
 * Event triggered when we change country.
 */
public class CountryChangedEvent {

}
