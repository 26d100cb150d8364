/*
 * Base event holding a final instance count that the area, city, language and country config
 * events pass through super.
 */
package com.global.foodpanda.android.callbacks.addressHandler;

/**
 * Parent class for AddressHandler events.
 */
public class AddressHandlerEvent {

    public final long currentInstanceCount;

    public AddressHandlerEvent(long currentInstanceCount){
        this.currentInstanceCount = currentInstanceCount;
    }
}
