/*
 * Forwards each install referrer broadcast to the Adjust and Ad4Screen SDK receivers, so both see
 * the same intent from one registered receiver.
 */
package com.global.foodpanda.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ad4screen.sdk.ReferrerHandler;
import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver
        extends BroadcastReceiver {

    /**
     * Receives an intent when the app is installed.
     */
    @Override
    public void onReceive(Context context, Intent in) {
        // Adjust gets the intent first; each SDK receiver is a new instance used only for this
        // call.
        new AdjustReferrerReceiver().onReceive(context, in);
        new ReferrerHandler().onReceive(context, in);
    }
}
