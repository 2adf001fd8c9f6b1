package com.ei.containers.iban.formatter;

import com.ei.containers.Iban;
import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

/**
 * Formats the RIB part of the IBAN (after the first 4 characters) with the full RIB formatter.
 */
public class FullIbanFormatter implements Formatter {

    @Override
    public String format(final Object value, final String... args) {
        String output = null;
        if (value instanceof Iban) {
            final Iban iban = (Iban) value;
            // An IBAN of four characters or fewer is returned unchanged; otherwise the first four
            // are dropped before RIB formatting.
            output = iban.getIban().length() <= 4 ? iban.getIban() : new Rib(iban.getIban().substring(4)).format(Rib.FULL_RIB_FORMATTER, args);
        }
        return output;
    }

}
