package com.ei.containers.date.parser;

/**
 * Parses dates such as 20141101115403.
 */
public class YYYYMMDDHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMMddHHmmss";
    }
}
