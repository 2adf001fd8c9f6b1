package com.ei.containers.old;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wrapper for an amount of money of a given currency.
 * 
 */
@Deprecated
public class Amount implements Serializable {
    /**
     * Shared by all instances: the formatter is rebuilt only when a different Locale object is
     * passed, compared by reference.
     */
    private static Locale actualLocale = null;
    private static DecimalFormat decimalFormat =null;
    /** Amount. */
    private double amount;

    /** Currency of the amount. */
    public String currency;

    /** Raw amount string, as given to the constructor.*/
    private String rawAmount;
    
    /**
     * Constructor.
     *
     * @param amount amount + currency as a string
     */
    public Amount(String amount) {
        // The source is expected to end with a three-letter currency, as in "12.50EUR". Text that
        // is too short or not numeric leaves amount 0 and currency null, so isParsed() is false.
        try {
            rawAmount = amount;
            this.amount = getAmountValue(amount);
            this.currency = getCurrency(amount);
        } catch (NumberFormatException e) {
            this.amount = 0;
            this.currency = null;
        } catch (StringIndexOutOfBoundsException e) {
            this.amount = 0;
            this.currency = null;
        }
        

    }
    
    /**
     * Compares the values of two amounts, ignoring the currency.
     *
     * @param amount the amount to compare with
     * @return -1, 0 or 1
     */
    public int compareTo(Amount amount) {
        // Values are compared directly, without converting currencies.
        if(this.amount < amount.amount) {
            return -1;
        } else if (this.amount > amount.amount) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Constructor.
     * 
     * @param amount
     *            amount of money
     * @param currency
     *            currency of the said amount
     */
    public Amount(double amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Obtains a boolean information : is the amount positive (>= 0)?
     * 
     * @return <code>true</code> if the amount is positive, <code>false</code>
     *         otherwise
     */
    public boolean isPositive() {
        if (this.amount >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Obtains a boolean information : is the amount null?
     * 
     * @return <code>true</code> if the amount is null, <code>false</code>
     *         otherwise
     */
    public boolean isNull() {
        if (this.amount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Obtains a boolean information : is the amount negative?
     * 
     * @return <code>true</code> if the amount is negative, <code>false</code>
     *         otherwise
     */
    public boolean isNegative() {
        if (this.amount < 0) {
            return true;
        }
        return false;
    }

    /**
     * Is the amount parsed?
     * 
     * @return <code>true</code> if a currency is known, <code>false</code>
     *         otherwise
     */
    public boolean isParsed() {
        if (this.currency != null) {
            return true;
        }
        return false;
    }

    /**
     * Is this amount a long amount?
     * 
     * @return always <code>false</code>
     */
    public boolean isLongAmount() {
        return false;
    }

    /**
     * Returns a string representation of this amount with sign, cents and currency.
     * 
     * @param locale
     *            the locale
     * @return a string representation of this amount
     */
    public String toString(Locale locale) {
        String amountTxt,returnStr;
        // Reference comparison: an equal but distinct Locale still rebuilds the shared formatter.
        if(actualLocale == null || locale != actualLocale) {
            actualLocale=locale;
            NumberFormat nbFormat;
            try {
                nbFormat = NumberFormat.getNumberInstance(locale);
            } catch (NullPointerException e) {
                try {
                    nbFormat=NumberFormat.getNumberInstance();
                } catch (NullPointerException c) {
                    // If no formatter can be obtained, the raw constructor string is returned
                    // unchanged.
                    return rawAmount;
                }
            }
                
            
            decimalFormat = (DecimalFormat)nbFormat;
            
            // Always two decimals with grouping; 1234.5 formats as "1,234.50" under an English
            // locale.
            decimalFormat.applyPattern("##,###,##0.00");
        }
        
        // The absolute value is formatted so the sign can be prefixed explicitly; zero gets "+".
        if (amount < 0) {
            amountTxt = decimalFormat.format(-amount);
        } else {
            amountTxt = decimalFormat.format(amount);
        }
            
        if(this.amount >= 0) {
            returnStr ="+" +  amountTxt;
        } else {
            returnStr ="-" +  amountTxt;
            
        }
        
        if (currency != null) {
            if (currency.length() > 0) {
                returnStr = returnStr + " " + currency;
            }
        }
        return returnStr;
    }

    /**
     * Formats with two decimals and appends the currency; a negative value keeps the formatter's
     * own minus sign and there is no plus sign.
     */
    public String toSimpleStringWithCurrency(Locale locale) {
        String amountTxt,returnStr;
        
        if(actualLocale == null || locale != actualLocale) {
            actualLocale=locale;
            NumberFormat nbFormat;
            try {
                nbFormat = NumberFormat.getNumberInstance(locale);
                
            } catch (NullPointerException e) {
                try {
                    nbFormat=NumberFormat.getNumberInstance();
                } catch (NullPointerException c) {
                    return rawAmount;
                }
            }
                    
            decimalFormat = (DecimalFormat)nbFormat;
            
            decimalFormat.applyPattern("##,###,##0.00");
        }
        
        if (amount < 0) {
            amountTxt = decimalFormat.format(amount);
        } else {
            amountTxt = decimalFormat.format(amount);
        }
        
        returnStr=amountTxt;
        
        if (currency != null) {
            if (currency.length()!=0) {
                returnStr = returnStr + " " + currency;
            }
        }
        return returnStr;
    }

    /**
     * Uses and may replace the same shared formatter as the instance methods.
     */
    public static String formatDouble(double value,Locale locale) {
        if(actualLocale == null || locale != actualLocale) {
            actualLocale=locale;
            NumberFormat nbFormat;
            try {
                nbFormat = NumberFormat.getNumberInstance(locale);
            } catch (NullPointerException e) {
                try {
                    nbFormat=NumberFormat.getNumberInstance();
                } catch (NullPointerException c) {
                    return Double.toString(value);
                }
            }
                
            
            decimalFormat = (DecimalFormat)nbFormat;
            
            decimalFormat.applyPattern("##,###,##0.00");
        }
        return decimalFormat.format(value);
    }

    
    public String getWithEuroSign(Locale locale) {
        return toSimpleStringWithCurrency(locale).replace("EUR", "\u20AC");   
    }


    public String getWithSign(Locale locale) {
        // Only EUR, USD and GBP codes are replaced by symbols; other currencies stay as codes.
        return toSimpleStringWithCurrency(locale).replace("EUR", "\u20AC").replace("USD", "$").replace("GBP", "\u00A3");   
    }


    public String getWithSignDefaultLocale() {
        String returnStr;
        if(this.isPositive()) {
            // Adds "+" only for zero or positive values, because negative values already carry a
            // minus from the formatter.
            returnStr = "+" + toSimpleStringWithCurrency(Locale.getDefault()).replace("EUR", "\u20AC").replace("USD", "$").replace("GBP", "\u00A3");
        } else {
            returnStr = toSimpleStringWithCurrency(Locale.getDefault()).replace("EUR", "\u20AC").replace("USD", "$").replace("GBP", "\u00A3");
        }
        return returnStr;
    }

    public String getCurrencyWithSign(){
        String returnStr;
        if (currency != null) {
            returnStr = currency.replace("EUR", "\u20AC").replace("USD", "$").replace("GBP", "\u00A3");
        } else {
            returnStr = "";
        }
        return returnStr;
    }
    
    public String getCurrency(){
        String returnStr;
        if (currency != null) {
            returnStr = currency;
        } else {
            returnStr = "";
        }
        return returnStr;
    }
    
    public String getStringValue() {
        if(this.isParsed()) {
            // A parsed amount is returned as Java double text such as "12.5", not in the
            // constructor's format.
            return Double.valueOf(this.amount).toString();
        } else {
            return rawAmount;
        }

    }

    private double getAmountValue(String amount) throws NumberFormatException {
        String value = amount;
        value.replace("+", "");
        // Drops the last three characters, the currency code; a string shorter than three throws
        // StringIndexOutOfBoundsException.
        value = value.substring(0, value.length() - 3);
        // A leading "+" is still present here, and Double.valueOf accepts it.
        return Double.valueOf(value);
    }

    protected String getCurrency(String amount) throws NumberFormatException {
        return amount.substring(amount.length() - 3);
    }

    /**
     * Get the amount.
     * 
     * @return the amount
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Get as an int.
     * 
     * @return the amount
     */
    public int getInt() {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) amount;
    }

    /**
     * Set the amount.
     * 
     * @param amount
     *            the amount to set
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * @return the difference, in the currency of this amount
     */
    public Amount substract(Amount amount){
        double difference = this.getAmount() - amount.getAmount();
        // The result keeps this amount's currency, whatever the other amount's currency is.
        return new Amount(difference, currency);
    }
}
