package com.ei.containers.date.parser;

/**
 * Parses dates such as 11:54.
 */
public class HHmmParser extends DateParser {

    @Override
    protected String getPattern() {
        return "HH:mm";
    }
}
