package com.ei.containers.date.parser;

/**
 * Parses dates such as 11:54:03.
 */
public class HHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "HH:mm:ss";
    }
}
