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
        // The current time is taken once in init. For an Alarm the alarm date is used instead,
        // only for that check; later non-alarm checks still use this time.
        lastChecked = new Date();
    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // Use appropriate datetime for checks
        Date checkDate = lastChecked;
        if (message.content instanceof Alarm)
        {
            // For alarm messages, use the scheduled time for the alarm
            checkDate = ((Alarm)message.content).date;
        }


        // Both bounds are exclusive tests, so a message whose time equals startDate or endDate
        // still passes.
        if (rule.startDate != null && rule.startDate.after(checkDate))
            return false;

        if (rule.endDate != null && rule.endDate.before(checkDate))
            return false;

        return true;
    }

    @Override
    public String getName()
    {
        return "DateIntervalCheck";
    }
}
