package com.global.foodpanda.android.callbacks;

/**
 * This is an event that is used to request a page change.
 */
public class ChangePageEvent {
}
