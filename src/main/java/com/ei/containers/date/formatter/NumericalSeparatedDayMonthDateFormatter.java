/*
 * Formats the day and month of a container Date as two-digit numbers joined by the separator from
 * Date.getDateSeparator(), in the date format order Android reports for the EIApplication
 * resources context. The two field formatters are built once at construction with the application
 * locale and reused on every call. When the order lookup throws, day then month is used. Any value
 * that is not a container Date yields null.
 */
package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date formatter formatting day-month date according to current Date format order.
 * 
 * @see DateFormat
 */
public class NumericalSeparatedDayMonthDateFormatter implements Formatter {

    /**
     * Fixed month format.
     */
    private final SimpleDateFormat MM;

    /**
     * Fixed day format.
     */
    private final SimpleDateFormat dd;

    /**
     * {@link NumericalSeparatedDayMonthDateFormatter} constructor.
     */
    public NumericalSeparatedDayMonthDateFormatter() {
        MM = new SimpleDateFormat("MM", EIApplication.getLocale());
        dd = new SimpleDateFormat("dd", EIApplication.getLocale());
    }

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // Starting from an empty string lets the length checks below place a separator only
            // between fields, never before the first.
            formatted = "";
            Context context = EIApplication.getResourcesContext();
            char[] formats;

            try {
                formats = DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                // Error field, keep default order d/m
                formats = new char[]{'d', 'M'};
            }

            // Only M and d are written and a y in the order is skipped, so an order of M, d, y
            // with a / separator turns 5 February into 02/05.
            for (char format : formats) {
                if (format == 'M') {
                    if (formatted.length() != 0) {
                        formatted += Date.getDateSeparator();
                    }
                    formatted += MM.format(date.getDate());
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
