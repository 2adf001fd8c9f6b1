/*
 * Formats a container Date as year, month and day digits with no separator and no time part; any
 * value that is not a container Date yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to short WS date without time, without separator : 19910206.
 * 
 * @see DateFormat
 */
public class ShortWSDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // Month and day are zero-padded, so 6 February 1991 gives 19910206; the time of day is
            // dropped.
            SimpleDateFormat shortDateFormatter = new SimpleDateFormat("yyyyMMdd", EIApplication.getLocale());
            formatted = shortDateFormatter.format(date.getDate());
        }

        return formatted;
    }
}
