/*
 * Formats a container Date as a two-digit month and four-digit year, joined by the separator from
 * Date.getDateSeparator() and ordered as in the date format order Android reports for the
 * EIApplication resources context. Both field formatters are built once at construction with the
 * application locale and reused on every call. When the order lookup throws, month then year is
 * used. Any value that is not a container Date yields null.
 */
package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date formatter formatting month-year according to current Date format order.
 * 
 * @see DateFormat
 */
public class NumericalSeparatedMonthYearDateFormatter implements Formatter {

    /**
     * Fixed full year format.
     */
    private final SimpleDateFormat yyyy;

    /**
     * Fixed month format.
     */
    private final SimpleDateFormat MM;

    /**
     * {@link NumericalSeparatedMonthYearDateFormatter} constructor.
     */
    public NumericalSeparatedMonthYearDateFormatter() {
        yyyy = new SimpleDateFormat("yyyy", EIApplication.getLocale());
        MM = new SimpleDateFormat("MM", EIApplication.getLocale());
    }

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // Starting empty lets the length checks put a separator only between the two fields,
            // not before the first.
            formatted = "";
            Context context = EIApplication.getResourcesContext();
            char[] formats;

            try {
                formats = DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                // Error field, keep default order m/Y
                formats = new char[]{'M', 'y'};
            }

            // The day entry of the order is skipped, so an order of y, M, d with a / separator
            // turns October 2014 into 2014/10.
            for (char format : formats) {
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
                }
            }
        }

        return formatted;
    }
}
