/*
 * Reads rate text such as "+3,5 %" into a Rate of 3.5, and returns null for null, empty or
 * non-numeric text.
 */
package com.ei.containers.rate.parser;

import com.ei.containers.Rate;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

/**
 * Parses the string.
 */
public class ClassicParser implements Parser {

    @Override
    public Container parse(final String source) {
        Rate ret = null;
        if(source != null && !"".equals(source)) {
            String trimText = source;

            if(trimText.endsWith("%")) {
                // Every % is removed, then trim drops the space left before it, so "3.5 %" becomes
                // "3.5".
                trimText = trimText.replace("%", "").trim();
            }

            if(trimText.contains(",")) {
                trimText = trimText.replaceAll(",", ".");
            }

            trimText = trimText.replace("+", "");

            try {
                // Double.valueOf ignores surrounding whitespace, but any other leftover characters
                // throw, so ret stays null.
                final double rate = Double.valueOf(trimText);
                ret = new Rate(rate);
            } catch(final NumberFormatException e) {
                // not a number: no rate
            }
        }
        
        return ret;
        
    }


}
