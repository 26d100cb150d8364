// Stand-in for the Ad4Screen (Accengage) SDK's geofence helper.
package com.ad4screen.sdk.service.modules.inapp;

import android.location.Location;

import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public final class GeofenceUtils
{
    private GeofenceUtils()
    {
    }

    /**
     * Distance in metres from the location to the centre of the geofence.
     */
    public static double distance(Location location, InAppRule.Geofence geofence)
    {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, results);
        return results[0];
    }
}
