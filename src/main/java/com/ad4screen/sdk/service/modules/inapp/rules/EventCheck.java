/*
 * Event rule: it reads the manager's log of event ids and tests a rule's eventIds against it.
 * Without andOperator it passes when any listed id appears in the log. With andOperator it passes
 * only when a listed id has more log entries than the count last stored for it on the message. It
 * then stores the new count, so check changes the message.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

import java.util.ArrayList;
import java.util.Collections;

public class EventCheck implements Rule
{
    private ArrayList<Long> eventLog;

    public EventCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        eventLog = manager.eventLog;
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        boolean eventPass = true;

        //Don't do this if not set
        if (rule.eventIds != null && rule.eventIds.length > 0)
        {
            boolean atLeastOneFound = false;
            for (int j=0; j<rule.eventIds.length; j++)
            {
                if(eventLog.contains(rule.eventIds[j]))
                {
                    if(rule.andOperator)
                    {
                        // Example: if the log holds 7 twice and no count is stored, 2 is stored
                        // and the check passes; a later check with the same log finds 2 not below
                        // 2 and moves on.
                        int doesExists = Collections.frequency(eventLog, rule.eventIds[j]);
                        if(message.eventOccurrences.get(rule.eventIds[j]) == null)
                        {
                            message.eventOccurrences.put(rule.eventIds[j], doesExists);
                            return true;
                        }
                        if(message.eventOccurrences.get(rule.eventIds[j]).intValue() < doesExists)
                        {
                            message.eventOccurrences.put(rule.eventIds[j], doesExists);
                            return true;
                        }
                    }
                    atLeastOneFound = true;
                }
            }

            if (atLeastOneFound == false)
                eventPass = false;
            else if(rule.andOperator)
                eventPass = false;
        }
        return eventPass;
    }

    @Override
    public String getName()
    {
        return "EventCheck";
    }
}
