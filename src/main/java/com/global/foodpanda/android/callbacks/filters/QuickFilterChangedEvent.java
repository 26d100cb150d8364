package com.global.foodpanda.android.callbacks.filters;

/**
 * Event posted when a quick filter is changed
 */
public class QuickFilterChangedEvent {

    /**
     * Int id of the quick filter; isChecked gives its new state.
     */
    public final int filter;

    public final boolean isChecked;

    public QuickFilterChangedEvent(final int filter, final boolean isChecked) {
        this.filter = filter;
        this.isChecked = isChecked;
    }
}
