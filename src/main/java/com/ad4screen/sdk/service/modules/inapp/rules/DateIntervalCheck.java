package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.alarm.model.Alarm;
import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

import java.util.Date;

public class DateIntervalCheck implements Rule
{
    Date lastChecked;

    public DateIntervalCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {
        // The current time is taken once in init. For an Alarm it is replaced by the alarm date,
        // and that date then stays for later non-alarm checks on this instance.
        lastChecked = new Date();
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // Use appropriate datetime for checks
        if (message.content instanceof Alarm)
        {
            // For alarm messages, use the scheduled time for the alarm
            lastChecked = ((Alarm)message.content).date;
        }


        // Both bounds are exclusive tests, so a message whose time equals startDate or endDate
        // still passes.
        if (rule.startDate != null && rule.startDate.after(lastChecked))
            return false;

        if (rule.endDate != null && rule.endDate.before(lastChecked))
            return false;

        return true;
    }

    @Override
    public String getName()
    {
        return "DateIntervalCheck";
    }
}
