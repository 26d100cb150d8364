/*
 * Event naming which filters were cleared, with type expected to be ALL, CUISINES or
 * QUICK_FILTERS.
 */
package com.global.foodpanda.android.callbacks.filters;

/**
 * Event posted when filters are cleared.
 */
public class FiltersClearedEvent {

    public static final int ALL = 0;
    public static final int CUISINES = 1;
    public static final int QUICK_FILTERS = 2;

    public final int type;

    public FiltersClearedEvent(final int type) {
        this.type = type;
    }
}
