// Stand-in for the Ad4Screen (Accengage) SDK's location module: the newest last-known fix of the enabled
// providers, or null when there is none or location may not be read.
package com.ad4screen.sdk.systems;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationSystem
{
    private static LocationSystem instance;

    private final Context context;

    private LocationSystem(Context context)
    {
        this.context = context;
    }

    public static synchronized LocationSystem getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LocationSystem(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Location getLastLocation()
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
        {
            return null;
        }
        Location newest = null;
        try
        {
            for (String provider : manager.getProviders(true))
            {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                {
                    newest = location;
                }
            }
        }
        catch (SecurityException e)
        {
            return null;
        }
        return newest;
    }
}
