package com.global.foodpanda.android.utils;

import java.util.Calendar;

/**
 * Date arithmetic on calendars.
 */
public class DateUtils {

    /**
     * Milliseconds from {@code since} to {@code now}; positive when {@code since} lies before
     * {@code now}. Both calendars are compared on their absolute time, so their time zones do not
     * matter.
     */
    public static long getTimeDifference(Calendar now, Calendar since) {
        // The result is negative when since is later than now; it is not clamped to zero.
        return now.getTimeInMillis() - since.getTimeInMillis();
    }
}
