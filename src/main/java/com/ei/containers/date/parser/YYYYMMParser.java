package com.ei.containers.date.parser;

/**
 * Parses dates such as 201411.
 */
public class YYYYMMParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMM";
    }
}
