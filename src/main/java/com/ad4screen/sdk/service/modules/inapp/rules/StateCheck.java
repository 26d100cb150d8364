/*
 * State rule: it keeps the manager's current state map and passes a message when any non-null
 * condition in the rule's states array matches that map. A null array passes, while an empty array
 * or one holding only nulls fails.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;
import com.ad4screen.sdk.service.modules.inapp.model.states.StateReference;

import java.util.HashMap;

public class StateCheck implements Rule
{
    //Keep a reference to the manager's map of the current states
    HashMap<String, StateReference> states;

    public StateCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        // The field refers to the manager's map object itself, so later changes to that map are
        // seen by check.
        this.states = manager.states;
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        //Don't do this if not set
        if (rule.states != null)
        {
            for (int j = 0; j < rule.states.length; j++)
            {
                if (rule.states[j] != null)
                {
                    if (rule.states[j].matches2(states))
                    {
                        return true;
                    }
                }
            }
            //None of them matched
            return false;
        }
        else return true;
    }

    @Override
    public String getName()
    {
        return "StateCheck";
    }
}
