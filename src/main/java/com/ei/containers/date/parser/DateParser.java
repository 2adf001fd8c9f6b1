package com.ei.containers.date.parser;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Parses the date source for a certain pattern.<br/>
 * Only apply the given pattern if both String source and pattern length are equals.
 */
public abstract class DateParser implements Parser {

    @Override
    public Container parse(final String source) {
        Date date = null;
        // The length check removes quote characters first, so quoted literals count as their inner
        // text. A source of a different length returns null without parsing.
        if(source != null && source.length() == getPattern().replace("'", "").length()) {
            final SimpleDateFormat fmt = new SimpleDateFormat(getPattern(), EIApplication.getLocale());
            if(parseInUTC()) {
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            ParsePosition pos = new ParsePosition(0);
            // Parsing with a ParsePosition returns null instead of throwing; trailing text after a
            // match is not rejected here.
            java.util.Date d = fmt.parse(source, pos);
            if(d != null) {
                date = new Date(d);
            }
        }
        return date;
    }

    /**
     * UTC parsing
     *
     * @return if the date is parsed in UTC
     * @see #getPattern()
     */
    protected boolean parseInUTC() {
        return false;
    }

    /**
     * The date pattern.
     *
     * @return the date pattern
     */
    protected abstract String getPattern();
}
