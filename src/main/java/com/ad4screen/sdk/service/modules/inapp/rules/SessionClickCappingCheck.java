/*
 * Session click-cap rule: a message passes while its session click count stays below the rule's
 * maxSessionClicks, and always passes when no cap is set.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class SessionClickCappingCheck implements Rule
{
    public SessionClickCappingCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {

    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // The comparison is strict: with maxSessionClicks 2, a session count of 1 passes and a
        // count of 2 fails.
        if (rule.maxSessionClicks == null || rule.maxSessionClicks.intValue() > message.sessionClickCount)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "SessionClickCappingCheck";
    }
}
