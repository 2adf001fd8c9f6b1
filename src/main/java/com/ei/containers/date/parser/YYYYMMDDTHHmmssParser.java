package com.ei.containers.date.parser;

/**
 * Parses dates such as 2014-11-01T11:54:03.
 */
public class YYYYMMDDTHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd'T'HH:mm:ss";
    }
}
