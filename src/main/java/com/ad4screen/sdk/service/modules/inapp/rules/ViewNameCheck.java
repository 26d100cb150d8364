/*
 * View rule: init captures the manager's current view name. A message whose rule lists viewNames
 * passes only when one entry equals that name exactly, case included. A null list passes, while an
 * empty list fails.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

public class ViewNameCheck implements Rule
{
    private String viewName;

    public ViewNameCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        this.viewName = manager.currentViewName;
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // ViewName
        //Don't do this if not set
        if (rule.viewNames != null)
        {
            boolean atLeastOneFound = false;
            for (int j=0; j<rule.viewNames.length; j++)
            {
                // Null entries are skipped, and a null current view name never matches, since
                // equals(null) is false.
                if (rule.viewNames[j] != null && rule.viewNames[j].equals(viewName))
                {
                    atLeastOneFound = true;
                    break;
                }
            }
            if (!atLeastOneFound)
                return false;
        }
        return true;
    }

    @Override
    public String getName()
    {
        return "ViewNameCheck";
    }
}
