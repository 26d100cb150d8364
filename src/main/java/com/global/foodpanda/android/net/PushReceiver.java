/*
 * Handles a push payload: it updates the static campaign attribution fields in GTMUtils, tracks an
 * app open when the rules allow, and opens DeepLinkActivity when the payload carries a link
 * parameter.
 */
package com.global.foodpanda.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.utils.PreinstallStore;

public class PushReceiver
        extends BroadcastReceiver {

    /**
     * Handles a push notification payload.
     */
    @Override
    public void onReceive(Context context, Intent in) {
        Bundle inet = in.getExtras();
        if (inet != null) {
            boolean fromUtm = false;
            // A UTM value becomes the campaign and marks the push as carrying its own attribution.
            if (inet.containsKey("UTM")) {
                GTMUtils.sCampaign = inet.getString("UTM");
                fromUtm = true;
            }

            //without a preinstallation source the push becomes the source and the open is always tracked
            boolean preinstalated = PreinstallStore.getPreinstalationKey() != null;
            boolean trackOpen = true;
            // On a preinstalled app the open is tracked only when the push had a UTM value, and
            // the existing source is left in place.
            if (preinstalated) {
                trackOpen = fromUtm;
            } else {
                GTMUtils.sSource = "push";
            }

            if (trackOpen) {
                GTMUtils.sMedium = "push";
                GTMUtils.callOpen();
            }

            // The value under key "l" is appended as the query of a fixed base URI and given to
            // DeepLinkActivity as the intent data.
            String params = "l";
            if (inet.containsKey(params)) {
                String data = inet.getString(params);
                Uri uri = Uri.parse("http://app.example/push?" + data);
                Intent intent = new Intent(context, DeepLinkActivity.class);
                intent.setData(uri);
                // NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP
                // with CLEAR_TOP reuses a running DeepLinkActivity in the task instead of stacking
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
