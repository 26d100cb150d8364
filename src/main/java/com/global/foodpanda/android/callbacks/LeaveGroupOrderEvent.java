package com.global.foodpanda.android.callbacks;

/**
 * The event for leaving group order
 */
public class LeaveGroupOrderEvent {

    /**
     * Carries no data; posting it is the whole signal.
     */
    public LeaveGroupOrderEvent() {

    }
}
