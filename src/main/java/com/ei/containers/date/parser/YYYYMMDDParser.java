package com.ei.containers.date.parser;

/**
 * Parses dates such as 20141101.
 */
public class YYYYMMDDParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMMdd";
    }
}
