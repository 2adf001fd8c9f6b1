/*
 * Formats the time of a container Date in the short DateFormat time style; any value that is not a
 * container Date yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;

/**
 * Custom Date to numerical hour minute time : 11:54.
 * 
 * @see DateFormat
 */
public class NumericalHourMinuteTimeFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // No locale is passed, so the hour and minute layout follows the JVM default locale,
            // not EIApplication.getLocale().
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
            formatted = timeFormatter.format(date.getDate());
        }

        return formatted;
    }
}
