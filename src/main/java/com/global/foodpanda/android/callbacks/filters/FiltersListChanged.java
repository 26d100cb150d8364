package com.global.foodpanda.android.callbacks.filters;

/**
 * Event posted when the list of filters is changed.
 */
public class FiltersListChanged {
}
