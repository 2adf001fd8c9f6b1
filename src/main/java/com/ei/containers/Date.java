package com.ei.containers;

import android.annotation.SuppressLint;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.date.formatter.ClassicWSDateFormatter;
import com.ei.containers.date.formatter.LiteralDayMonthDateFormatter;
import com.ei.containers.date.formatter.LiteralFullDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthYearDateFormatter;
import com.ei.containers.date.formatter.LiteralWithTodayYesterdayFullDateFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteSecondTimeFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalYearDateFormatter;
import com.ei.containers.date.formatter.ShortWSDateFormatter;
import com.ei.containers.date.parser.DDMMYYYYHHmmssParser;
import com.ei.containers.date.parser.HHmmParser;
import com.ei.containers.date.parser.HHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDHHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorParser;
import com.ei.containers.date.parser.YYYYMMDDTHHmmssParser;
import com.ei.containers.date.parser.YYYYMMParser;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Date extends Container implements Serializable {

    private static java.util.Date today = null;

    private static ArrayList<Parser> parsers = new ArrayList<>();
    private static ArrayList<Parser> backupParsers = new ArrayList<>();

    private static final Parser HHmmParser = new HHmmParser();
    private static final Parser HHmmssParser = new HHmmssParser();
    private static final Parser YYYYMMDDParser = new YYYYMMDDParser();
    private static final Parser YYYYMMDDSeparatorParser = new YYYYMMDDSeparatorParser();
    private static final Parser YYYYMMDDHHmmssParser = new YYYYMMDDHHmmssParser();
    private static final Parser YYYYMMDDTHHmmssParser = new YYYYMMDDTHHmmssParser();
    private static final Parser DDMMYYYYHHmmssParser = new DDMMYYYYHHmmssParser();
    private static final Parser YYYYMMParser = new YYYYMMParser();

    public static final Formatter CLASSIC_WS_DATE_FORMATTER = new ClassicWSDateFormatter();
    public static final Formatter SHORT_WS_DATE_FORMATTER = new ShortWSDateFormatter();
    public static final Formatter LITTERAL_FULL_DATE_FORMATTER = new LiteralFullDateFormatter();
    /**
     * This captures the value of today at class initialisation, which is null here since setToday
     * cannot run before; later setToday calls do not reach this formatter instance.
     */
    public static final Formatter LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER = new LiteralWithTodayYesterdayFullDateFormatter(today);
    public static final Formatter LITERAL_MONTH_YEAR_DATE_FORMATTER = new LiteralMonthYearDateFormatter();
    public static final Formatter LITERAL_MONTH_SHORT_YEAR_DATE_FORMATTER = new LiteralMonthShortYearDateFormatter();
    public static final Formatter LITERAL_DAY_MONTH_DATE_FORMATTER = new LiteralDayMonthDateFormatter();
    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedDayMonthYearDateFormatter();
    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_DATE_FORMATTER = new NumericalSeparatedDayMonthDateFormatter();
    public static final Formatter NUMERICAL_SEPARATED_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthYearDateFormatter();
    public static final Formatter NUMERICAL_SEPARATED_MONTH_SHORT_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthShortYearDateFormatter();
    public static final Formatter NUMERICAL_MONTH_YEAR_DATE_FORMATTER = new NumericalMonthYearDateFormatter();
    public static final Formatter NUMERICAL_YEAR_DATE_FORMATTER = new NumericalYearDateFormatter();
    public static final Formatter NUMERICAL_HOUR_MINUTE_SECOND_TIME_FORMATTER = new NumericalHourMinuteSecondTimeFormatter();
    public static final Formatter NUMERICAL_HOUR_MINUTE_TIME_FORMATTER = new NumericalHourMinuteTimeFormatter();
    public static final Formatter NUMERICAL_SEPARATED_HOUR_MINUTE_TIME_FORMATTER = new NumericalSeparatedHourMinuteTimeFormatter();


    static {
        parsers.add(YYYYMMParser);
        parsers.add(HHmmParser);
        parsers.add(HHmmssParser);
        parsers.add(YYYYMMDDParser);
        parsers.add(YYYYMMDDSeparatorParser);
        parsers.add(YYYYMMDDHHmmssParser);
        parsers.add(YYYYMMDDTHHmmssParser);
        parsers.add(DDMMYYYYHHmmssParser);
    }

    private java.util.Date date = null;

    public Date() {
        date = new java.util.Date();
    }

    public Date(long timeInMillis) {
        date = new java.util.Date(timeInMillis);
    }

    public Date(Calendar c) {
        date = c.getTime();
    }

    public Date(java.util.Date d) {
        date = d;
    }

    public static java.util.Date beginMonth(){
        Calendar c = Calendar.getInstance();
        // Only the day is reset; the time of day stays at the current time.
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static java.util.Date beginYear(){
        Calendar c = Calendar.getInstance();
        // Only the day of the year is reset; the time of day stays at the current time.
        c.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_YEAR));
        return c.getTime();
    }

    public static java.util.Date last31Days(){
        Calendar c = Calendar.getInstance();
        // This is a rolling window, e.g. on the 15th it gives the 15th of the previous month minus
        // a day or so, at the current time.
        c.add(Calendar.DAY_OF_MONTH, -31);
        return c.getTime();
    }

    public static java.util.Date last3Months(){
        Calendar c = Calendar.getInstance();
        // Going back three months and then to day 1 gives, e.g. from 20 May, the date 1 February
        // at the current time of day.
        c.add(Calendar.MONTH, -3);
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static java.util.Date last6Months(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -6);
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static java.util.Date last12Months(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -12);
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public java.util.Date getDate() {
        return date;
    }

    public long getTimeInMillis() {
        return date.getTime();
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            Date other = (Date) obj;
            // Two Dates with no underlying value compare equal.
            if (date == null) {
                if (other.getDate() != null) {
                    result = false;
                }
            } else if (!date.equals(other.getDate())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Formats the date with the specified pattern and the application locale.
     *
     * @param formatPattern String representing the format you want.
     * @return String The date formatted according to the format specified, or null if no date is set.
     */
    @Deprecated
    public String toString(String formatPattern) {
        String formatted;
        if (date == null) {
            formatted = null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat(formatPattern, EIApplication.getLocale());
            formatted = format.format(date);
        }
        return formatted;
    }

    /**
     * Sets the date used as today's reference.
     *
     * @param date (just a java.util.Date)
     */
    public static void setToday(java.util.Date date) {
        today = date;
    }

    private static void saveParsers() {
        // This keeps a copy of the list, so in-place changes such as clear or add(0, ...) do not
        // change the backup and restoreParsers can undo them.
        backupParsers = new ArrayList<>(parsers);
    }

    public static void restoreParsers() {
        parsers = backupParsers;
    }

    /**
     * The new parser goes to the front so it wins over existing ones; a parser whose class is
     * already present is ignored, even if it is configured differently.
     */
    public static void addParser(Parser parser) {
        saveParsers();
        for (Parser p : parsers)
            if (p.getClass().equals(parser.getClass())) {
                return;
            }
        parsers.add(0, parser);
    }

    public static void addParser(ArrayList<Parser> parserList) {
        saveParsers();
        ArrayList<Parser> saved = backupParsers;
        if (parserList != null) {
            // Iterating backwards while each insert goes to index 0 leaves the list's parsers at
            // the front in their given order, e.g. [A, B] becomes [A, B, ...old].
            for (int i = parserList.size() - 1 ; i >= 0 ; i--)
                addParser(parserList.get(i));
        }
        backupParsers = saved;
    }

    public static void setParser(Parser parser) {
        saveParsers();
        // Clearing the list leaves the backup intact, because saveParsers stored a copy.
        parsers.clear();
        parsers.add(parser);
    }

    public static void setParsers(ArrayList<Parser> parserList) {
        saveParsers();
        // A null list leaves the current parsers unchanged; a given list is used directly, so
        // later changes by the caller affect parsing.
        if (parserList != null) {
            parsers = parserList;
        }
    }

    /**
     * Returns the first Date produced by the parsers in list order, or null when none matches,
     * including when the list is empty.
     */
    public static Date parse(String s) {
        for (Parser parser : parsers) {
            Container container = parser.parse(s);
            if (container != null && container instanceof Date) {
                return (Date) container;
            }
        }
        return null;
    }

    public static Date parse(String s, String formatPattern) {
        // The new Date is thrown away on failure, so the method returns null rather than a Date
        // holding the current time.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(formatPattern, EIApplication.getLocale());
        try {
            date.date = format.parse(s);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Formats the date with the specified pattern and the application locale.
     *
     * @param formatPattern String representing the format you want.
     * @return String The date formatted according to the format specified, or null if no date is set.
     */
    public String format(String formatPattern) {
        String formatted;
        if (date == null) {
            formatted = null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat(formatPattern, EIApplication.getLocale());
            formatted = format.format(date);
        }
        return formatted;
    }

    /**
     * Formats the date with the specified pattern in the given time zone.
     *
     * @param formatPattern  String representing the format you want.
     * @param timeZone       TimeZone applied to the format
     * @return String The date formatted according to the format specified, or null if no date is set.
     */
    public String format(String formatPattern, TimeZone timeZone) {
        String formatted;
        if (date == null) {
            formatted = null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat(formatPattern, EIApplication.getLocale());
            format.setTimeZone(timeZone);
            formatted = format.format(date);
        }
        return formatted;
    }

    /**
     * Formats the date with the specified pattern in the UTC time zone.
     *
     * @param formatPattern String representing the format you want.
     * @return String The date formatted according to the format specified.
     */
    public String formatUTC(String formatPattern) {
        return format(formatPattern, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Formats the date with the specified formatter and the default time zone.<br>
     * The date is treated as UTC and shifted to the time zone before formatting.
     *
     * @param formatter  Formatter defining the Date format you want.
     * @param parameters String parameters possibly required by the formatter to generate the return.
     * @return String The date formatted as the formatter specifies.
     */
    public String formatWithTimeZone(Formatter formatter, String... parameters) {
        return formatWithTimeZone(null, formatter, parameters);
    }

    /**
     * Formats the date with the specified formatter and the indicated time zone.<br>
     * The date is treated as UTC and shifted to the time zone before formatting.
     *
     * @param timeZone   TimeZone in which you want to format the date.
     * @param formatter  Formatter defining the Date format you want.
     * @param parameters String parameters possibly required by the formatter to generate the return.
     * @return String The date formatted as the formatter specifies.
     */
    public String formatWithTimeZone(TimeZone timeZone, Formatter formatter, String... parameters) {
        return formatter.format(fromUTCToTimeZone(timeZone), parameters);
    }

    /**
     * Formats the date with the specified formatter and the default time zone.<br>
     * The date is treated as UTC and shifted to the time zone before formatting.
     *
     * @param formatter  Formatter defining the Date format you want.
     * @return String The date formatted as the formatter specifies.
     */
    public String formatWithTimeZone(Formatter formatter) {
        // Passing null for the parameters array leaves formatters to deal with a missing parameter
        // list.
        return formatWithTimeZone(null, formatter, (String[]) null);
    }

    /**
     * Formats the date with the specified formatter and the indicated time zone.<br>
     * The date is treated as UTC and shifted to the time zone before formatting.
     *
     * @param timeZone   TimeZone in which you want to format the date.
     * @param formatter  Formatter defining the Date format you want.
     * @return String The date formatted as the formatter specifies.
     */
    public String formatWithTimeZone(TimeZone timeZone, Formatter formatter) {
        return formatWithTimeZone(timeZone, formatter, (String[]) null);
    }

    /**
     * Formats the date with {@link #LITTERAL_FULL_DATE_FORMATTER}.
     *
     * @return String the date in literal full form
     */
    public String getFullDate() {
        return LITTERAL_FULL_DATE_FORMATTER.format(this, (String[]) null);
    }

    /**
     * Returns true if the dates sent to the method are the same day using the {@link Calendar}.
     * If any of the two Dates is null, the method returns false.
     *
     * @param date date to compare
     * @param otherDate other date to compare
     * @return boolean
     */
    public static boolean areDatesTheSameDay(Date date, Date otherDate) {
        boolean result = true;

        if (date == null || otherDate == null) {
            result = false;
        } else {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date.getDate());
            cal2.setTime(otherDate.getDate());
            // Both calendars use the default time zone, so two instants on the same UTC day can
            // fall on different local days.
            if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)
                    || cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) {
                result = false;
            }
        }
        return result;

    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateSeparator() {
        // The separator is taken from the first non-word character of the default locale's short
        // pattern, with "/" when none is found.
        String datePattern = new SimpleDateFormat().toPattern();
        Matcher matcher = Pattern.compile("[^\\w]").matcher(datePattern);
        return matcher.find() ? matcher.group(0) : "/";
    }

    /**
     * Returns a {@link Date} containing the same wall time written on a {@link Date} in UTC
     * and translates it to the given Timezone on the {@link Date}.
     *
     * @param timeZone  TimeZone to which to translate the Date. If null, the device's TimeZone is used.
     * @return Date containing the same wall time but translated in the given TimeZone.
     */
    public Date fromUTCToTimeZone(TimeZone timeZone) {
        if (timeZone == null)
            timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        // The zone offset at this instant is added, e.g. a UTC instant of 10:00 with a +2h offset
        // becomes 12:00 in the default zone. This needs a non-null date.
        calendar.add(Calendar.SECOND, (timeZone.getOffset(getDate().getTime()) / 1000));
        return new Date(calendar.getTime());
    }

    public Date fromUTCToTimeZone() {
        return fromUTCToTimeZone(null);
    }
}
