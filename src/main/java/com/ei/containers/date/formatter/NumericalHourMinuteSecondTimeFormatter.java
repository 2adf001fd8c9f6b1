/*
 * Formats the time of a container Date in the medium DateFormat time style; any value that is not
 * a container Date yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;

/**
 * Custom Date to numerical hour minute second time : 11:54:03.
 * 
 * @see DateFormat
 */
public class NumericalHourMinuteSecondTimeFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // No locale is passed, so the time pattern follows the JVM default locale, not
            // EIApplication.getLocale() as the pattern-based formatters use.
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            formatted = timeFormatter.format(date.getDate());
        }

        return formatted;
    }
}
