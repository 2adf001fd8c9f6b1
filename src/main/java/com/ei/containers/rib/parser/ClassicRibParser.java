/*
 * Builds a Rib from text after deleting every space, and gives null for null or empty text.
 */
package com.ei.containers.rib.parser;

import com.ei.containers.Rib;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

/**
 * Parses the string.
 */
public class ClassicRibParser implements Parser {

    @Override
    public Container parse(final String source) {
        Container ret = null;
        if(source != null && !"".equals(source)) {
            // Only the space character is removed, so tabs and other whitespace stay in the value.
            final String trimText = source.replaceAll(" ", "");
            ret = new Rib(trimText);
        }
        
        return ret;
        
    }


}
