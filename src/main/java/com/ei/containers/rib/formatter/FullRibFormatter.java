package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

/**
 * Splits the first 23 characters of the RIB into groups of 5, 5, 11 and 2; RIBs shorter than 23 are returned as is.
 */
public class FullRibFormatter implements Formatter {

    @Override
    public String format(final Object value, final String... args) {

        String ret = null;
        if (value instanceof Rib) {
            final Rib rib = (Rib) value;
            ret = "";
            if (rib.getRib() != null) {
                // RIBs shorter than 23 characters are returned as is, since substring(21, 23)
                // needs at least 23 characters.
                ret = rib.getRib().length() < 23 ? rib.getRib() : rib.getRib().substring(0, 5) + " " + rib.getRib().substring(5, 10) + " " + rib.getRib().substring(10, 21)
                        + " " + rib.getRib().substring(21, 23);
            }
        }
        return ret;

    }

}
