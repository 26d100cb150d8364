package com.global.foodpanda.android.callbacks.filters;

/**
 * Event posted when a cuisine is selected or deselected
 */
public class CuisineChangedEvent {

    /**
     * Name of the cuisine; isChecked tells whether it was selected or deselected.
     */
    public final String cuisine;

    public final boolean isChecked;

    public CuisineChangedEvent(final String cuisine, final boolean isChecked) {
        this.cuisine = cuisine;
        this.isChecked = isChecked;
    }
}
