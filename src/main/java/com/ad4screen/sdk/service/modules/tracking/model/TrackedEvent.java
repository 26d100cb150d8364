package com.ad4screen.sdk.service.modules.tracking.model;

/**
 * Plain holder for a tracked event.
 */
public class TrackedEvent
{

    // Event keys
    public String id;

    // Timestamp
    public long timestamp;

    /**
     * Same fields as TrackingEvent plus timestamp, but without any JSON form.
     */
    public int dispatch;
}
