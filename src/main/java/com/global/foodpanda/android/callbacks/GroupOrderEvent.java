package com.global.foodpanda.android.callbacks;

/**
 * This is an event related to group orders.
 */
public class GroupOrderEvent {
}
