package com.ei.containers.amount.formatter;

// This aims to provide a formatter which output string patterns are following some enterprise type standards
// For now that works like that :
// 			O => 0.00 (no sign)
// 			1.5 => 1.50 (no sign)
// 			-1.5 => -1.50 (prepend a sign of negative amount)
// Note that currently, the value of amount is hard copy with a two digits ponctuation (although amounts with inferior ponctuation are possible).
// Remember to update format if that assumption changes
public class ClassicAmountFormatter extends UnsignedAmountFormatter
{
    @Override
    public String format(Object object, String... args)
    {
        String outStr = null;
        // Adds a leading minus sign to the unsigned text, e.g. -1.5 EUR becomes "-1.50 EUR". Zero
        // gets no sign because isPositive counts it as positive.
        if (object instanceof com.ei.containers.Amount)
        {
            com.ei.containers.Amount toFormat = (com.ei.containers.Amount) object;
            // basic format (Locale Currency symbole attached to value
            // TODO check the case there is a parameter specifying a locale
            outStr = super.format(object, args);
            // Put sign, or sep of currency
            if (!toFormat.isPositive())
            {
                outStr = "-" + outStr;
            }
        }
        return outStr;
    }
}
