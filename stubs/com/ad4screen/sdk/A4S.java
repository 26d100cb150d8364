// Stand-in for the Ad4Screen (Accengage) push and analytics SDK's public facade, com.ad4screen.sdk.A4S.
// It logs what the app reports and sends nothing anywhere.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Purchase;

public class A4S
{
    private static A4S instance;

    private A4S()
    {
    }

    /**
     * One instance per process.
     */
    public static synchronized A4S get(Context context)
    {
        if (instance == null)
        {
            instance = new A4S();
        }
        return instance;
    }

    public void startActivity(Activity activity)
    {
        Log.debug("A4S|Activity started: " + activity.getClass().getSimpleName());
    }

    public void stopActivity(Activity activity)
    {
        Log.debug("A4S|Activity stopped: " + activity.getClass().getSimpleName());
    }

    public void updateDeviceInfo(Bundle info)
    {
        Log.debug("A4S|Device info updated: " + info.keySet());
    }

    /**
     * Unlike the real SDK, which reports the event to its servers, this stub only writes the id
     * and its values, joined by '|', to the log.
     */
    public void trackEvent(long eventId, String... values)
    {
        StringBuilder event = new StringBuilder().append(eventId);
        for (String value : values)
        {
            event.append('|').append(value);
        }
        Log.debug("A4S|Event tracked: " + event);
    }

    public void trackPurchase(Purchase purchase)
    {
        Log.debug("A4S|Purchase tracked: " + purchase.getId() + " " + purchase.getTotalPrice() + " " + purchase.getCurrency());
    }

    public void trackAddToCart(Cart cart)
    {
        Log.debug("A4S|Add to cart tracked: " + cart.getId() + " " + cart.getItem().getId());
    }
}
