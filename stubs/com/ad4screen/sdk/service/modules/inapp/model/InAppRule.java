// Stand-in for the Ad4Screen (Accengage) SDK's in-app rule: the conditions under which a message may be shown.
// A null field sets no condition.
package com.ad4screen.sdk.service.modules.inapp.model;

import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import java.util.Date;

public class InAppRule
{
    public enum Connectivity
    {
        None,
        Cellular,
        Wifi
    }

    /**
     * A time window in which the message is not shown; a null end leaves it open.
     */
    public static class Exclusion
    {
        public Date start;
        public Date end;
    }

    /**
     * A circle around a point; radius in metres.
     */
    public static class Geofence
    {
        public double latitude;
        public double longitude;
        public double radius;
    }

    public Integer maxDisplays;
    public Integer maxClicks;
    public Integer maxSessionClicks;
    /**
     * Seconds since the message's reference time.
     */
    public Long delay;
    public Connectivity connectivity = Connectivity.None;
    public Date startDate;
    public Date endDate;
    public Long[] eventIds;
    public boolean andOperator;
    public Exclusion[] exclusions;
    public Geofence[] geofences;
    public State[] states;
    public String[] viewNames;

    public InAppRule()
    {
    }
}
