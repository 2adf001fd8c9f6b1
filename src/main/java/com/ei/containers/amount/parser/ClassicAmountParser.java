package com.ei.containers.amount.parser;

import com.ei.containers.Amount;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;
import com.ei.utils.Log;

/**
 * Classical Account amount parser.
 * 
 * @see Amount
 * @see Account
 */
public class ClassicAmountParser implements Parser {

    /**
     * Currency length constant.
     */
    protected final static int CURRENCY_LENGTH = 3;

    @Override
    public Container parse(String value) {
        Amount amount = null;

        // Trimming first makes a blank value count as empty, and keeps trailing spaces from hiding
        // the currency letters.
        if (value != null) {
            value = value.trim();
        }
        // A null or blank value gives a null Amount, not a zero one.
        if ((value != null) && (!"".equals(value))) {
            double amountValue;
            String currencyValue = null;
            // Currency detection runs on the trimmed value, so "12,50 EUR" yields 12.5 with
            // currency "EUR".
            boolean haveCurrencyValue = haveCurrency(value);

            try {
                amountValue = getAmountValue(value, haveCurrencyValue);
                if (haveCurrencyValue) {
                    currencyValue = getCurrency(value);
                }
            } catch (NumberFormatException e) {
                // An unparsable number falls back to amount 0 with no currency, and the raw value
                // is logged.
                Log.e("Error while parsing amount and currency for value " + value);
                amountValue = 0;
                currencyValue = null;
            } catch (StringIndexOutOfBoundsException e) {
                // The currency found before the failure is kept here, unlike the
                // NumberFormatException case.
                amountValue = 0;

            }

            amount = new Amount(amountValue, currencyValue);
        }

        return amount;
    }

    /**
     * Does this amount have a currency ?
     * 
     * @param amount
     *            Amount value.
     * @return TRUE if this Amount seems to hold a currency, otherwise FALSE.
     */
    protected static boolean haveCurrency(String amount) {
        // Values shorter than three characters are never treated as holding a currency.
        boolean haveCurrency = false;

        // The currency is assumed to be the trailing letters of the amount
        if (amount.length() >= CURRENCY_LENGTH) {
            haveCurrency = true;

            // Only the last three characters are checked, and all three must be letters, so "12EU"
            // has no currency.
            for (int i = amount.length() - CURRENCY_LENGTH; (haveCurrency) && (i < amount.length()); i++) {
                if (!Character.isLetter(amount.charAt(i))) {
                    haveCurrency = false;
                }
            }
        }

        return haveCurrency;
    }

    /**
     * Get amount value.
     * 
     * @param amount
     *            Raw amount.
     * @param haveCurrency
     *            Does the raw amount embed a currency.
     * @return Amount value of the amount.
     * @throws NumberFormatException
     *             An invalid amount is given.
     */
    protected static double getAmountValue(String amount, boolean haveCurrency) throws NumberFormatException {
        double value;
        String amountStr = amount;

        if (haveCurrency) {
            // Drops the three currency letters; for "12EUR" the number part is "12".
            amountStr = amount.substring(0, amount.length() - CURRENCY_LENGTH);
        }

        // Plus signs and spaces are removed and a comma becomes the decimal point, so "+1 234,5"
        // parses as 1234.5.
        value = Double.valueOf(amountStr.replace("+", "").replaceAll(" ", "").replace(",", "."));
        return value;
    }

    /**
     * Get the currency of the raw amount.
     * 
     * @param amount
     *            Raw amount.
     * @return Currency of the amount.
     * @throws NumberFormatException
     *             An invalid amount is given.
     */
    protected static String getCurrency(String amount) throws NumberFormatException {
        // Takes exactly the last three characters, so callers must check haveCurrency first.
        return amount.substring(amount.length() - CURRENCY_LENGTH);
    }
}
