// Stand-in for the Ad4Screen (Accengage) push and analytics SDK's public facade, com.ad4screen.sdk.A4S.
// It keeps what the app reports in memory and sends nothing anywhere.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Purchase;

import java.util.ArrayList;
import java.util.List;

public class A4S
{
    private static A4S instance;

    private final Context context;
    private final Bundle deviceInfo = new Bundle();
    private final List<String> events = new ArrayList<String>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final List<Cart> carts = new ArrayList<Cart>();
    private Activity currentActivity;

    private A4S(Context context)
    {
        this.context = context;
    }

    /**
     * One instance per process, bound to the application context.
     */
    public static synchronized A4S get(Context context)
    {
        if (instance == null)
        {
            instance = new A4S(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void startActivity(Activity activity)
    {
        currentActivity = activity;
        Log.debug("A4S|Activity started: " + activity.getClass().getSimpleName());
    }

    public synchronized void stopActivity(Activity activity)
    {
        // Only the activity that is current is released; a late stop of an older one changes nothing.
        if (currentActivity == activity)
        {
            currentActivity = null;
        }
        Log.debug("A4S|Activity stopped: " + activity.getClass().getSimpleName());
    }

    /**
     * Fields are merged into the device profile: a later value replaces an earlier one of the same key.
     */
    public synchronized void updateDeviceInfo(Bundle info)
    {
        deviceInfo.putAll(info);
        Log.debug("A4S|Device info updated: " + info.keySet());
    }

    public synchronized void trackEvent(long eventId, String... values)
    {
        StringBuilder event = new StringBuilder().append(eventId);
        for (String value : values)
        {
            event.append('|').append(value);
        }
        events.add(event.toString());
        Log.debug("A4S|Event tracked: " + event);
    }

    public synchronized void trackPurchase(Purchase purchase)
    {
        purchases.add(purchase);
        Log.debug("A4S|Purchase tracked: " + purchase.getId() + " " + purchase.getTotalPrice() + " " + purchase.getCurrency());
    }

    public synchronized void trackAddToCart(Cart cart)
    {
        carts.add(cart);
        Log.debug("A4S|Add to cart tracked: " + cart.getId() + " " + cart.getItem().getId());
    }
}
