/*
 * Renders a container Date as a caller-supplied label when it falls on the reference day or the
 * day before, and otherwise as a literal full date. The reference day is the date given at
 * construction, or the current time at each call when that was null. The two labels arrive as
 * specifiers, today's first.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.common.Formatter;

import java.util.Calendar;
import java.util.Date;

/**
 * Custom Date to literal full date without time. Will replace date with Today/Yesterday terms if the case.
 * 
 * @see DateFormat
 */
public class LiteralWithTodayYesterdayFullDateFormatter implements Formatter {

    /**
     * Today date.
     */
    private final Date today;

    /**
     * {@link LiteralWithTodayYesterdayFullDateFormatter} constructor.
     * 
     * @param today
     *            Today date.
     */
    public LiteralWithTodayYesterdayFullDateFormatter(Date today) {
        this.today = today;
    }

    @Override
    public String format(Object value, String... specifiers) {
        String formatted = null;

        // Any other number of specifiers, or a value that is not a container Date, leaves the
        // result null.
        if ((specifiers.length == 2) && (value instanceof com.ei.containers.Date)) {
            com.ei.containers.Date date = (com.ei.containers.Date) value;

            String todayLabel = specifiers[0];
            String yesterdayLabel = specifiers[1];
            Date todayDate = today;

            if (today == null) {
                todayDate = new Date();
            }

            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(todayDate);

            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.setTime(todayDate);
            // Subtracting through DAY_OF_YEAR rolls over the year: a reference of 1 January 2015
            // gives 31 December 2014, day 365 of 2014.
            yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date.getDate());

            // A day matches only when both year and day of year agree, so the same day in another
            // year is not treated as today.
            if ((todayCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
                    && (todayCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))) {
                formatted = todayLabel;
            } else if ((yesterdayCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
                    && (yesterdayCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))) {
                formatted = yesterdayLabel;
            } else {
                // Dates that are neither day fall back to the container Date's own formatting with
                // its full-date formatter.
                formatted = date.format(com.ei.containers.Date.LITTERAL_FULL_DATE_FORMATTER);
            }
        }

        return formatted;
    }
}
