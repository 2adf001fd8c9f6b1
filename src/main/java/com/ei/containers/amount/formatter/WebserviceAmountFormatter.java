package com.ei.containers.amount.formatter;

import com.ei.containers.common.Formatter;

import java.text.DecimalFormat;
import java.util.Locale;

// Formats the raw amount value (sign kept) with three decimals, followed directly by the currency if any
public class WebserviceAmountFormatter implements Formatter
{
    protected static final String DECIMAL_FORMAT_PATTERN = "#######0.000";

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
                df = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
            }
            else
            {
                df = (DecimalFormat) DecimalFormat.getNumberInstance();
            }
            // The pattern has no grouping and three decimals, and the sign is kept, e.g. -1.5
            // formats as "-1.500". The locale still picks the decimal mark.
            df.applyPattern(DECIMAL_FORMAT_PATTERN);

            // Get the double value of input Amount and format it
            outStr = df.format(toFormat.getAmount());

            if (toFormat.getCurrency() != null && (toFormat.getCurrency().length() != 0))
            { // test currency
                // The currency is appended with no space, e.g. "1.500EUR".
                outStr += toFormat.getCurrency();
            }
        }
        return outStr;
    }
}
