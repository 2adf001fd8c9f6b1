package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

/**
 * Splits the first 21 characters of the RIB into groups of 5, 5 and 11; shorter RIBs are returned as is.
 */
public class ClassicRibFormatter implements Formatter {

    @Override
    public String format(final Object value, final String... args) {

        String ret = null;
        if (value instanceof Rib) {
            final Rib rib = (Rib) value;
            ret = "";
            if (rib.getRib() != null) {
                // A RIB of 21 characters or more yields "5 5 11" groups, and any characters after
                // the 21st are dropped; a shorter RIB is returned unchanged.
                ret = rib.getRib().length() < 21 ? rib.getRib() : rib.getRib().substring(0, 5) + " " + rib.getRib().substring(5, 10) + " " + rib.getRib().substring(10, 21);
            }
        }
        return ret;

    }

}
