// Stand-in for the Ad4Screen (Accengage) SDK's advertising-identifier helper. The stand-in has no
// attribution or advertising id source, so no identifier is ever known.
package com.ad4screen.sdk.common;

import android.content.Context;

public final class AdvertisingIdentifiers
{
    private AdvertisingIdentifiers()
    {
    }

    /**
     * Advertising id and the user's limit-ad-tracking choice.
     */
    public static class Info
    {
        public String id;
        public boolean limitAdTracking;
    }

    public static String getAttributionId(Context context)
    {
        return null;
    }

    public static Info getAdvertisingInfo(Context context)
    {
        return null;
    }

    /**
     * The advertising id may only be used when there is one and the user did not limit ad tracking.
     */
    public static String getAdvertiserId(Context context, Info info)
    {
        if (info == null || info.limitAdTracking)
        {
            return null;
        }
        return info.id;
    }
}
