/*
 * Reports in-app message events from the Ad4Screen SDK to analytics. onReceive acts only on
 * intents that have extras and the in-app notification category. It copies the campaign, message
 * and button fields out of the extras, maps the action to an event name, and sends them with a
 * current timestamp to TrackingMaster. Clicks on rate-the-app buttons are also sent to Ad4Push.
 */
package com.global.foodpanda.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.global.foodpanda.android.analytics.Ad4Push;
import com.global.foodpanda.android.analytics.TrackingMaster;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InAppTrackingReceiver
        extends BroadcastReceiver {

    /**
     * This method takes the DISPLAYED, CLICKED and CLOSED events and tracks them as in-app message events
     */
    @Override
    public void onReceive(Context context, Intent in) {
        Bundle inet = in.getExtras();
        if (inet != null && in.hasCategory("com.ad4screen.sdk.intent.category.INAPP_NOTIFICATIONS")) {
            // Each field is null when its key is absent, and the nulls are passed on unchanged.
            String a4kCampaignType = inet.containsKey("type") ? inet.getString("type") : null;
            String a4kCampaignId = inet.containsKey("campaignId") ? inet
                    .getString("campaignId") : null;
            String a4kCampaignName = inet.containsKey("campaignName") ? inet
                    .getString("campaignName") : null;
            String a4kMessageId = inet.containsKey("messageId") ? inet.getString("messageId")
                    : null;
            String a4kButtonId = inet.containsKey("buttonSelected") ? inet.getString("buttonSelected") : null;
            String a4kRateTheAppId = inet.containsKey("rateTheAppId") ? inet.getString("rateTheAppId") : null;
            String a4kRateTheAppButtonClicked = inet.containsKey("rateTheAppButtonSelected")
                    ? inet.getString("rateTheAppButtonSelected") : null;

            // An action other than CLICKED, DISPLAYED or CLOSED leaves event null, and the message
            // is still tracked with that null event.
            String event = null;
            if ("com.ad4screen.sdk.intent.action.CLICKED".equals(in.getAction())) {
                event = "Click";
            } else if ("com.ad4screen.sdk.intent.action.DISPLAYED".equals(in.getAction())) {
                event = "View";
            } else if ("com.ad4screen.sdk.intent.action.CLOSED".equals(in.getAction())) {
                event = "Closed";
            }

            // One timestamp, formatted with the device's default locale and time zone name, is
            // shared by both tracking calls so they carry the same time.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz").format(new Date());
            TrackingMaster.trackInAppMessages(event, a4kCampaignType, a4kCampaignId, a4kCampaignName, a4kMessageId, timestamp,
                    a4kButtonId);

            //track rate the app buttons clicks
            if (a4kRateTheAppButtonClicked != null) {
                // a4kRateTheAppId may still be null here, since only the button field is checked.
                Ad4Push.trackRateAppInAppMessage(a4kRateTheAppId, timestamp, a4kRateTheAppButtonClicked);
            }
        }
    }
}
