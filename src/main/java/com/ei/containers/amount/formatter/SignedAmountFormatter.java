package com.ei.containers.amount.formatter;

public class SignedAmountFormatter extends UnsignedAmountFormatter
{
    @Override
    public String format(Object object, String... args)
    {
        String outStr = null;
        if (object instanceof com.ei.containers.Amount)
        {
            com.ei.containers.Amount toFormat = (com.ei.containers.Amount) object;
            // basic format (Locale Currency symbole attached to value
            // TODO check the case there is a parameter specifying a Locale
            outStr = super.format(object, args);

            // Put sign, or sep of currency
            if (toFormat.isPositive())
            {
                // Zero also gets "+" because it counts as positive. Negative values get "-" put
                // back on the unsigned text.
                outStr = "+" + outStr;
            }
            else
            {
                outStr = "-" + outStr;
            }
        }
        return outStr;
    }
}
