package com.ei.containers.date.parser;

/**
 * Parses dates such as 2014-11-01.
 */
public class YYYYMMDDSeparatorParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd";
    }
}
