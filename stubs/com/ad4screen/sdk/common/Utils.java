// Stand-in for the Ad4Screen (Accengage) SDK's device helpers (network state and clock).
package com.ad4screen.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils
{
    private Utils()
    {
    }

    public static boolean isCellularConnected(Context context)
    {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected(Context context)
    {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    private static boolean isConnected(Context context, int type)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        {
            return false;
        }
        NetworkInfo active = manager.getActiveNetworkInfo();
        return active != null && active.isConnected() && active.getType() == type;
    }
}
