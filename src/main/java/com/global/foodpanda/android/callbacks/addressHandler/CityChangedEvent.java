/*
 * Event for a city change, holding the new city and a flag for whether it is new, while the
 * instance count is stored by the base class.
 */
package com.global.foodpanda.android.callbacks.addressHandler;

import com.global.foodpanda.android.data.models.City;

/**
 * AddressHandlerEvent triggered when we change city.
 */
public class CityChangedEvent extends AddressHandlerEvent {

    public final City newCity;

    public final boolean isNewCity;

    public CityChangedEvent(final City newCity, final boolean isNewCity, final long currentInstanceCount) {
        super(currentInstanceCount);
        this.newCity = newCity;
        this.isNewCity = isNewCity;
    }
}
