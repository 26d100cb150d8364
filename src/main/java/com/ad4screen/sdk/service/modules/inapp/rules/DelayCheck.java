/*
 * Delay rule: a message passes once at least rule.delay seconds have passed between its reference
 * time and the time captured at init, and a null delay always passes.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class DelayCheck implements Rule
{
    private long checkTime;

    public DelayCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        checkTime = Utils.getCurrentTime();
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        if (rule.delay != null)
        {
            long currentseconds = checkTime - message.referenceTime;
            // The difference is divided by 1000 into whole seconds, truncating: 4999 becomes 4,
            // which fails a delay of 5.
            currentseconds = currentseconds / 1000;
            if (currentseconds < rule.delay.longValue())
                return false;
        }
        return true;
    }

    @Override
    public String getName()
    {
        return "DelayCheck";
    }
}
