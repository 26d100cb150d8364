package com.ad4screen.sdk.service.modules.tracking.interfaces;

import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;

/**
 * This interface is used to dispatch an event to a provider.
 *
 * @see Cart
 * @see Lead
 * @see Purchase
 * @see com.ad4screen.sdk.service.modules.tracking.services.FacebookTracker
 */

public interface EventTracker
{

    /**
     * Provider name; FacebookTracker returns the constant "Facebook", and its getId2 returns 4.
     */
    String getName();

    /**
     * The ID of the selected EventTracker.
     * @return EventTracker ID.
     */
    public int getId2();

    /**
     * Dispatch a generic event to the tracking service module with a specific event id.
     *
     * @param id The event ID.
     * @param extras Extra data (eg. campaign id)
     */
    public void dispatchEvent(long id, Bundle extras, String... trackingAccountClassNames);

    /**
     * Send a lead tracking request.
     *
     * @param lead The lead.
     * @param extras Extra data (eg. campaign id)
     */
    public void trackLead(Lead lead, Bundle extras);

    /**
     * Send a purchase tracking request.
     *
     * @param purchase The purchase.
     * @param extras Extra data (eg. campaign id)
     */
    public void trackPurchase(Purchase purchase, Bundle extras);

    /**
     * Send a cart tracking request.
     *
     * @param cart The cart.
     * @param extras Extra data (eg. campaign id)
     */
    public void trackCart(Cart cart, Bundle extras);

    /**
     * Send an install tracking request.
     */
    public void trackInstall();
}
