/*
 * Formats a container Date as one run of digits: four-digit year, month, day, 24-hour hour, minute
 * and second. Any value that is not a container Date, null included, yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to classical WS date. Format : yyyyMMddHHmmss.
 * 
 * @see DateFormat
 */
public class ClassicWSDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // A new formatter is built on each call with the locale from
            // EIApplication.getLocale(); 6 February 1991 at 14:05:09 becomes 19910206140509.
            SimpleDateFormat wsDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", EIApplication.getLocale());
            formatted = wsDateFormatter.format(date.getDate());
        }

        return formatted;
    }
}
