package com.ei.containers.amount.formatter;

import com.ei.containers.common.Formatter;

import java.text.DecimalFormat;
import java.util.Locale;

// This aims to provide a format which doesn't display sign of possible negative values
// For now that works like that :
// 			-1.5 => 1.50 EUR (removed sign of negative amount)
// Note that currently, the value of amount is hard copy with a two digits ponctuation (although amounts with inferior ponctuation are possible).
public class UnsignedAmountFormatter implements Formatter
{
    protected static final String DECIMAL_FORMAT_PATTERN = "##,###,##0.00";

    @Override
    public String format(Object object, String... args)
    {
        String outStr = null;
        if (object instanceof com.ei.containers.Amount)
        {
            com.ei.containers.Amount toFormat = (com.ei.containers.Amount) object;

            // Instantiate a formatter with a specification of amount format
            Locale locale = com.ei.EIApplication.getLocale();
            DecimalFormat df = null;
            if (locale != null)
            {
                // Without an application locale, the JVM default locale sets the grouping and
                // decimal marks.
                df = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
            }
            else
            {
                df = (DecimalFormat) DecimalFormat.getNumberInstance();
            }
            // The pattern groups digits in threes and keeps exactly two decimals, e.g. 1234567.891
            // formats as "1,234,567.89".
            df.applyPattern(DECIMAL_FORMAT_PATTERN);

            // Get the double value of input Amount and format it
            if (toFormat.isPositive())
            {
                outStr = df.format(toFormat.getAmount());
            }
            else
            {
                // Negative amounts are negated so that no sign shows. Subclasses add the sign
                // back.
                outStr = df.format(-toFormat.getAmount());
            }

            // A null or empty currency leaves the bare number, and otherwise the currency follows
            // after a single space.
            if (toFormat.getCurrency() != null && (toFormat.getCurrency().length() != 0))
            { // test currency
                outStr += " " + toFormat.getCurrency();
            }
        }
        return outStr;
    }
}
