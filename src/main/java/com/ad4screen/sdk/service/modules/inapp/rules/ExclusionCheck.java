/*
 * Exclusion rule for deferred alarms: non-alarm messages pass untouched. For an alarm it works out
 * a firing time, moves that time past the listed exclusion windows and writes the result into the
 * alarm's date. An exclusion that has a start but no end fails the check once that start has
 * passed.
 */
package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.alarm.model.Alarm;
import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

import java.util.Date;

public class ExclusionCheck implements Rule
{
    public ExclusionCheck()
    {
    }

    @Override
    public void init(Context ctx, InAppManager manager)
    {

    }

    @Override
    public boolean check(InAppRule rule, InAppMessage message)
    {
        // Not a deferred alarm
        if (!(message.content instanceof Alarm))
        {
            return true;
        }

        //otherwise, we check the date
        Alarm alarm = (Alarm) message.content;
        // The alarm's own date is kept only when it is later than the current millisecond time
        // plus alarm.delay; otherwise that sum is used.
        Date now = (alarm.date != null && alarm.date.getTime() > System.currentTimeMillis() + alarm.delay) ? alarm.date : new Date(System.currentTimeMillis() + alarm.delay);
        if(rule.exclusions == null)
        {
            return true;
        }
        else
        {
            // Windows are visited once in array order and the comparisons are strict: with a time
            // of 150, window 100–200 moves it to 200, then window 180–300 moves it to 300.
            for (int j=0; j<rule.exclusions.length;j++)
            {
                if (rule.exclusions[j].start != null && now.after(rule.exclusions[j].start))
                {
                    if (rule.exclusions[j].end == null)
                    {
                        return false;
                    }
                    else if (now.before(rule.exclusions[j].end))
                    {
                        now = rule.exclusions[j].end;
                    }
                }
            }

            //If there is a valid exclusion, reschedule the alarm at the end of the exclusion.
            alarm.date = now;
            return true;
        }

    }

    @Override
    public String getName()
    {
        return "ExclusionCheck";
    }
}
