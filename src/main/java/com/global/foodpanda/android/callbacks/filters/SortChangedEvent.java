package com.global.foodpanda.android.callbacks.filters;

/**
 * Event posted when the sort filter is changed.
 */
public class SortChangedEvent {

    /**
     * Int id of the sort option that was newly chosen.
     */
    public final int newSort;

    public SortChangedEvent(final int newSort) {
        this.newSort = newSort;
    }
}
