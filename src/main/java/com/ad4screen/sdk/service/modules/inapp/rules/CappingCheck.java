/*
 * Display-cap rule: a message passes while its display count stays below the rule's maxDisplays,
 * and always passes when no cap is set.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class CappingCheck implements Rule
{
    public CappingCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {

    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // The comparison is strict: with maxDisplays 3, a count of 2 passes and a count of 3
        // fails.
        if (rule.maxDisplays == null || rule.maxDisplays.intValue() > message.displayCount)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "CappingCheck";
    }
}
