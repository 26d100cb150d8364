// Stand-in for the Ad4Screen (Accengage) SDK's settings. The stand-in has no Facebook app configured, so
// facebookAppId stays null and the Facebook tracker sends nothing.
package com.ad4screen.sdk.systems;

import android.content.Context;

public final class AppSettings
{
    private static AppSettings instance;

    public String facebookAppId;
    public String packageName;

    private AppSettings(Context context)
    {
        packageName = context.getPackageName();
    }

    public static synchronized AppSettings getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppSettings(context);
        }
        return instance;
    }
}
