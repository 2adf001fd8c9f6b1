/*
 * Formats a container Date as two-digit day, two-digit month and four-digit year, joined by the
 * separator from Date.getDateSeparator() and arranged in the date format order Android reports for
 * the EIApplication resources context. The three field formatters are created once at construction
 * with the application locale and reused on every call. When the order lookup throws, day, month,
 * year is used. Any value that is not a container Date yields null.
 */
package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date formatter formatting day-month-year according to current Date format order.
 * 
 * @see DateFormat
 */
public class NumericalSeparatedDayMonthYearDateFormatter implements Formatter {

    /**
     * Fixed full year format.
     */
    private final SimpleDateFormat yyyy;

    /**
     * Fixed month format.
     */
    private final SimpleDateFormat MM;

    /**
     * Fixed day format.
     */
    private final SimpleDateFormat dd;

    /**
     * {@link NumericalSeparatedDayMonthYearDateFormatter} constructor.
     */
    public NumericalSeparatedDayMonthYearDateFormatter() {
        yyyy = new SimpleDateFormat("yyyy", EIApplication.getLocale());
        MM = new SimpleDateFormat("MM", EIApplication.getLocale());
        dd = new SimpleDateFormat("dd", EIApplication.getLocale());
    }

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // Starting from an empty string lets each length check decide whether a separator is
            // needed, so none precedes the first field.
            formatted = "";
            Context context = EIApplication.getResourcesContext();
            char[] formats;

            try {
                formats = DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                // Error field, keep default order d/m/Y
                formats = new char[]{'d', 'M', 'y'};
            }

            // For each format element, format date
            for (char format : formats) {
                // With an order of d, M, y and a / separator, 5 February 2014 becomes 05/02/2014;
                // an order of y, M, d gives 2014/02/05.
                if (format == 'M') {
                    if (formatted.length() != 0) {
                        formatted += Date.getDateSeparator();
                    }
                    formatted += MM.format(date.getDate());
                } else if (format == 'y') {
                    if (formatted.length() != 0) {
                        formatted += Date.getDateSeparator();
                    }
                    formatted += yyyy.format(date.getDate());
                } else if (format == 'd') {
                    if (formatted.length() != 0) {
                        formatted += Date.getDateSeparator();
                    }
                    formatted += dd.format(date.getDate());
                }
            }
        }

        return formatted;
    }
}
