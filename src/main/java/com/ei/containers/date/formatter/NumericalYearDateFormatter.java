/*
 * Formats a container Date as its four-digit year alone, in the locale from
 * EIApplication.getLocale(); any other value yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to numeric year date: 2014.
 * 
 * @see DateFormat
 */
public class NumericalYearDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // A new formatter is built on each call; 15 October 2014 gives 2014.
            SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy", EIApplication.getLocale());
            formatted = yearFormatter.format(date.getDate());
        }

        return formatted;
    }
}
