// Stand-in for the Ad4Screen (Accengage) SDK's install-referrer receiver. It keeps the referrer of the
// last INSTALL_REFERRER broadcast in memory and sends nothing.
package com.ad4screen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerHandler extends BroadcastReceiver
{
    private static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An intent without a "referrer" extra leaves the last one in place.
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null)
        {
            lastReferrer = referrer;
            Log.debug("A4S|Install referrer received: " + referrer);
        }
    }
}
