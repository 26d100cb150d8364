/*
 * Click-cap rule: a message passes while its click count stays below the rule's maxClicks, and
 * always passes when no cap is set.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class ClickCappingCheck implements Rule
{
    public ClickCappingCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {

    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // The comparison is strict: with maxClicks 3, a click count of 2 passes and a count of 3
        // fails.
        if (rule.maxClicks == null || rule.maxClicks.intValue() > message.clickCount)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "ClickCappingCheck";
    }
}
