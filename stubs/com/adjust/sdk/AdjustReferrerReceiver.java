// Stand-in for the Adjust SDK AdjustReferrerReceiver: takes the install referrer broadcast and
// hands the referrer to Adjust (kept in memory).
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            Adjust.setReferrer(referrer);
        }
    }
}
