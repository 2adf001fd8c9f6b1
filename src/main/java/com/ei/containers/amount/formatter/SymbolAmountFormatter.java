package com.ei.containers.amount.formatter;

import java.util.HashMap;
import java.util.Map;

// This aims to provide a formatter which output string patterns are following some enterprise type standards
// For now that works like that :
// 			O => 0.00 $ (no sign)
// 			1.5 => 1.50 $ (no sign)
// 			-1.5 => -1.50 $ (prepend a sign of negative amount)
public class SymbolAmountFormatter extends UnsignedAmountFormatter
{

    public static final Map<String, String> currencySymbol = new HashMap<String, String>();

    static
    {
        // Keys are currency codes. A key that is missing leaves the code text as it is.
        currencySymbol.put("EUR", "€");
        currencySymbol.put("CAD", "$");
    }

    @Override
    public String format(Object object, String... args)
    {
        String outStr = null;
        if (object instanceof com.ei.containers.Amount)
        {
            com.ei.containers.Amount toFormat = (com.ei.containers.Amount) object;
            // basic format
            // TODO check the case there is a parameter specifying a Locale
            outStr = super.format(object, args);

            // Put sign, or sep of currency
            if (!toFormat.isPositive())
            {
                outStr = "-" + outStr;
            }
            if (currencySymbol.containsKey(toFormat.getCurrency()))
            {
                // Replaces every occurrence of the code text in the output, e.g. "-1.50 EUR"
                // becomes "-1.50 €".
                outStr = outStr.replace(toFormat.getCurrency(), currencySymbol.get(toFormat.getCurrency()));
            }
        }
        return outStr;
    }
}
