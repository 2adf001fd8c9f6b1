package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Custom Date to numerical hour minute time : 11:54 Fixed format with custom separator.
 * 
 * Will take one specifier used as separator between hour and minute.
 * 
 * @see DateFormat
 */
public class NumericalSeparatedHourMinuteTimeFormatter implements Formatter {

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        if (value instanceof Date) {
            String separator = "";

            // A missing or null specifier array means no separator, so 11:54 becomes "1154".
            if ((specifiers != null) && (specifiers.length >= 1)) {
                separator = specifiers[0];
            }

            Date date = (Date) value;

            // HH forces 24 hour output whatever the locale.
            SimpleDateFormat hourFormatteur = new SimpleDateFormat("HH", EIApplication.getLocale());
            SimpleDateFormat minuteFormatteur = new SimpleDateFormat("mm", EIApplication.getLocale());
            // Hour and minute are always two digits, so 9:05 with ":" gives "09:05".
            formatted = hourFormatteur.format(date.getDate()) + separator + minuteFormatteur.format(date.getDate());
        }

        return formatted;
    }
}
