/*
 * Formats a container Date as an abbreviated month name and four-digit year, in the locale from
 * EIApplication.getLocale(); any other value yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to literal short month and year date : Oct 2014.
 * 
 * @see DateFormat
 */
public class LiteralMonthShortYearDateFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            Date date = (Date) value;

            // MMM gives the short month name, so 15 October 2014 becomes Oct 2014 in an English
            // locale.
            SimpleDateFormat monYearFormatter = new SimpleDateFormat("MMM yyyy", EIApplication.getLocale());
            formatted = monYearFormatter.format(date.getDate());
        }

        return formatted;
    }
}
