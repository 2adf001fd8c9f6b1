/*
 * Formats a container Date as a two-digit month followed directly by the four-digit year, with no
 * separator; any other value yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to numerical month and year date: 102014.
 * 
 * @see DateFormat
 */
public class NumericalMonthYearDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // MM pads the month to two digits, so October 2014 gives 102014 and March 2015 gives
            // 032015.
            SimpleDateFormat monYearFormatter = new SimpleDateFormat("MMyyyy", EIApplication.getLocale());
            formatted = monYearFormatter.format(date.getDate());
        }

        return formatted;
    }
}
