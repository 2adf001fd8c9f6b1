package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;

/**
 * Custom Date to literal full date without time, e.g. Monday, November 1.
 * 
 * @see DateFormat
 */
public class LiteralFullDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        // Any value that is not a Date formats to null.
        if (value instanceof Date) {
            Date date = (Date) value;

            // Uses the default locale, not the application locale, so language and order follow
            // the device.
            DateFormat fullDateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
            formatted = fullDateFormatter.format(date.getDate());
        }

        return formatted;
    }
}
