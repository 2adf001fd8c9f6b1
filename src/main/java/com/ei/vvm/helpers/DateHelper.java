package com.ei.vvm.helpers;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateHelper {

    /**
     * Returns the current UTC wall-clock time read as a local date, the way dates parsed from a
     * UTC text with the default time zone come out. For example, at 14:00 in UTC+1 this is the
     * date whose local time is 13:00.
     */
    public static Date getNowToUtc() {
        long now = System.currentTimeMillis();
        // getOffset(now) includes daylight saving at that instant, for example 7,200,000 ms in
        // UTC+2.
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }
}
