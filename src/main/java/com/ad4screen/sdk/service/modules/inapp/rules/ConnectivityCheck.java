/*
 * Network rule: init records whether cellular and wifi are connected, and check compares the
 * rule's required connectivity against that snapshot. Results therefore reflect the connection
 * state at the last init call.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class ConnectivityCheck implements Rule
{
    /**
     * Read only in check, and stale until init is called again.
     */
    private boolean wifiAvailable;
    private boolean cellularAvailable;

    public ConnectivityCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        cellularAvailable = com.ad4screen.sdk.common.Utils.isCellularConnected(ctx);
        wifiAvailable = com.ad4screen.sdk.common.Utils.isWifiConnected(ctx);
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // No connectivity requirement
        if (rule.connectivity == InAppRule.Connectivity.None) return true;

        // Only Cellular and Wifi can fail here; any other connectivity value, null included, falls
        // through to a pass.
        if (rule.connectivity == InAppRule.Connectivity.Cellular && !cellularAvailable)
            return false;

        // Wifi is required but not available
        if (rule.connectivity == InAppRule.Connectivity.Wifi && !wifiAvailable)
            return false;

        return true;
    }

    @Override
    public String getName()
    {
        return "ConnectivityCheck";
    }
}
