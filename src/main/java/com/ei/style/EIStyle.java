/*
 * Keeps one shared style setting, whether the validate button sits on the left, which starts as
 * true.
 */
package com.ei.style;

import android.content.Context;

public class EIStyle {

    private static EIStyle eiStyle;

    private boolean isValidateButtonOnLeft = true;

    private EIStyle(Context context) {
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context.
     */
    public static EIStyle getInstance(Context context) {
        if (eiStyle == null) {
            eiStyle = new EIStyle(context);
        }
        return eiStyle;
    }

    public boolean isValidateButtonOnLeft() {
        return isValidateButtonOnLeft;
    }

    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public void setValidateButtonOnLeft(Boolean validateButtonOnLeft) {
        isValidateButtonOnLeft = validateButtonOnLeft;
    }

}
