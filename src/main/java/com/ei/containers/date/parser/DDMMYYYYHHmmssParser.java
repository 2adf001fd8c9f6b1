package com.ei.containers.date.parser;

/**
 * Parses dates such as 01/11/2014 11:54:03.
 */
public class DDMMYYYYHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "dd/MM/yyyy HH:mm:ss";
    }
}
