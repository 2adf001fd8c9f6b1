package com.ei.vvm.helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.vvm.R;

/**
 * Gives the application's font, the one SpidsterTextView uses for regular text.
 */
public class TypeFaceHelper {

    /**
     * Loaded from assets/fonts and cached by EITypefaceImplementation.
     */
    public static Typeface getApplicationTypeFace(Context context) {
        // The asset name comes from the font_regular string resource. Changing that resource
        // changes the font.
        return EITypefaceImplementation.getTypeFaceForName(context.getString(R.string.font_regular));
    }
}
