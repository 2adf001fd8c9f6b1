/*
 * Formats a container Date as the day followed by the full month name, in the locale from
 * EIApplication.getLocale(); any other value yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to literal day-month date: 1 November.
 * 
 * @see DateFormat
 */
public class LiteralDayMonthDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // d is not zero-padded and MMMM spells the month out, so 1 November gives 1 November
            // in an English locale.
            SimpleDateFormat dayMonFormatter = new SimpleDateFormat("d MMMM", EIApplication.getLocale());
            formatted = dayMonFormatter.format(date.getDate());
        }

        return formatted;
    }
}
