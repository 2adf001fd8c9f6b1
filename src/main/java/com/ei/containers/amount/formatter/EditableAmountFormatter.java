/*
 * Formats an Amount as an editable number with two decimals, no grouping, no sign and no currency,
 * using the locale's decimal separator. Anything other than an Amount yields null.
 */
package com.ei.containers.amount.formatter;

import java.text.DecimalFormat;
import java.util.Locale;

public class EditableAmountFormatter extends UnsignedAmountFormatter
{
    protected static final String EDIT_DECIMAL_FORMAT_PATTERN = "#0.00";

    @Override
    public String format(Object object, String... args)
    {
        String outStr = null;
        if (object instanceof com.ei.containers.Amount)
        {
            com.ei.containers.Amount toFormat = (com.ei.containers.Amount) object;

            // No currency format..
            //Instanciate a formatter with a specification of amount format
            Locale locale = com.ei.EIApplication.getLocale();
            DecimalFormat df = null;
            // Without an application locale, the JVM default locale supplies the separators.
            if (locale != null)
            {
                df = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
            }
            else
            {
                df = (DecimalFormat) DecimalFormat.getNumberInstance();
            }
            // The pattern has no grouping, so 1234.5 prints as 1234.50 rather than 1,234.50.
            df.applyPattern(EDIT_DECIMAL_FORMAT_PATTERN);

            // Get the double value of input Amount and format it
            if (toFormat.isPositive())
            {
                outStr = df.format(toFormat.getAmount());
            }
            else
            {
                // Amounts that are not positive are negated first, so the sign never appears in
                // the output.
                outStr = df.format(-toFormat.getAmount());
            }
        }
        return outStr;
    }
}
