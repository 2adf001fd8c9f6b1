package com.ei.utils;

import com.ei.EIApplication;
import com.ei.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The class helping in formatting file sizes. It keeps the initial text
 * value so that it is the same value that is displayed everywhere.
 *
 */
public class FileSize implements Serializable {

    private static final int IN_KO = 0;
    private static final int IN_MO = 1;

    private String rawSize;
    /**
     * -1 marks an unparsed size; isParsed and toString both rely on that value.
     */
    private double size = -1d;
    private int unit = IN_KO;
    private static DecimalFormat decimalFormat = null;

    /**
     * Constructor which parses the file size, given in KB as a string.
     *
     * @param origin
     */
    public FileSize(String origin) {
        super();
        try {
            this.rawSize = origin;
            parseSize();
        } catch (NumberFormatException e) {
            // Non-numeric input keeps the raw text, which toString prints followed by the KB unit.
            size = -1;
            unit = IN_KO;
            // Not a number ? okay, maybe it's already a string, with an unit
        } catch (StringIndexOutOfBoundsException e) {
            // No size sent
            size = 0;
            unit = IN_KO;
        }
    }

    /**
     * Indicates if the File size has been correctly parsed
     *
     * @return true if it is
     */
    public boolean isParsed() {
        return size != -1d;

    }

    @Override
    public String toString() {
        final EIApplication context = EIApplication.getApplication();
        String result;
        // if not a proper number, send the string directly
        if (size == -1d) {
            result = rawSize + " " + context.getString(R.string.common_unit_ko);
        } else {
            // The format is cached statically on first use, so later locale changes are not picked
            // up.
            if (decimalFormat == null) {
                try {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(EIApplication.getLocale());
                    decimalFormat = (DecimalFormat) numberFormat;
                    if (unit == IN_KO) {
                        decimalFormat.applyPattern("##,###,##0.00");
                    } else if (unit == IN_MO) {
                        decimalFormat.applyPattern("##,###,##0.00");
                    }
                } catch (NullPointerException e) {
                    try {
                        NumberFormat numberFormat = NumberFormat.getNumberInstance();
                        decimalFormat = (DecimalFormat) numberFormat;
                        if (unit == IN_KO) {
                            decimalFormat.applyPattern("##,###,##0.00");
                        } else if (unit == IN_MO) {
                            decimalFormat.applyPattern("##,###,##0.00");
                        }
                    } catch (NullPointerException e2) {
                        // If no number format can be obtained, the raw text is returned without a
                        // unit.
                        return rawSize;
                    }
                }
            }
            result = decimalFormat.format(size);
            if (unit == IN_KO) {
                result += " " + context.getString(R.string.common_unit_ko);
            } else {
                result += " " + context.getString(R.string.common_unit_mo);
            }
        }
        return result;
    }

    /**
     * Parses the size to get a proper value. The given unit is in
     * KO.
     *
     * @throws NumberFormatException
     */
    private void parseSize() throws NumberFormatException {
        // Commas are accepted as decimal separators, e.g. "2048,5" gives 2048.5 KB, shown as 2.00
        // MB.
        double val = Double.parseDouble(rawSize.replace(',', '.'));
        // Values of 1024 KB or more switch to MB, e.g. 1536 becomes 1.5.
        if (val >= 1024) {
            unit = IN_MO;
            val = val / 1024;
        } else {
            unit = IN_KO;
        }
        size = val;
    }

}
