/*
 * Geofence rule: init reads the last known location once. A message whose rule has geofences
 * passes only if that location lies within some fence's radius widened by the location's accuracy.
 * Without geofences it passes; without a location, or with an empty fence list, it fails.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;
import android.location.Location;

import com.ad4screen.sdk.service.modules.inapp.GeofenceUtils;
import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;
import com.ad4screen.sdk.systems.LocationSystem;

public class LocationCheck implements Rule
{
    private Location location;

    public LocationCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        location = LocationSystem.getInstance(ctx).getLastLocation();
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        if(rule.geofences == null)
        {
            return true;
        }
        else
        {
            if (location != null)
            {
                for(int i =0; i< rule.geofences.length;i++)
                {
                    double dist = GeofenceUtils.distance(location, rule.geofences[i]);
                    // Example: radius 100, accuracy 30 and distance 120 passes, since 120 ≤ 130.
                    if(dist <= rule.geofences[i].radius + location.getAccuracy())
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "LocationCheck";
    }
}
