// Stand-in for the Ad4Screen (Accengage) SDK's web-service gate. The stand-in sends nothing, so no
// web service may be called; successes reported anyway are kept with their time.
package com.ad4screen.sdk.systems;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public final class WebserviceController
{
    public enum Service
    {
        FacebookTrackingWebservice
    }

    private static WebserviceController instance;

    private final Map<Service, Long> lastSuccess = new EnumMap<Service, Long>(Service.class);

    private WebserviceController()
    {
    }

    public static synchronized WebserviceController getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new WebserviceController();
        }
        return instance;
    }

    public boolean canCall(Service service)
    {
        return false;
    }

    public synchronized void onSuccess(Service service)
    {
        lastSuccess.put(service, System.currentTimeMillis());
    }
}
