package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

/**
 * Keeps characters 5-10, 13-19 and 19-21 of the RIB as three groups; shorter RIBs are returned as is.
 */
public class LiteRibFormatter implements Formatter {

    @Override
    public String format(final Object value, final String... args) {

        String ret = null;
        if (value instanceof Rib) {
            final Rib rib = (Rib) value;
            ret = "";
            if (rib != null && rib.getRib() != null) {
                // Characters 10 to 13 are skipped; for a RIB of 21 or more, the output has groups
                // of 5, 6 and 2 characters.
                ret = rib.getRib().length() < 21 ? rib.getRib() : rib.getRib().substring(5, 10) + " " + rib.getRib().substring(13, 19) + " " + rib.getRib().substring(19, 21);
            }
        }

        return ret;

    }

}
