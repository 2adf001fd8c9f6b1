package com.ei.views.typeface;

import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view, or its helper, that applies the custom fonts of the assets folder.
 */
public interface EITypefaceInterface {

    /**
     * The font weights. The order is that of the textStyle attribute's values, which index
     * values(); REGULAR comes first as the default.
     */
    enum EITypefaceType {
        REGULAR,
        LIGHT,
        MEDIUM,
        BOLD
    }

    /**
     * @return the asset name, under fonts/, of the font for this weight, or null for none
     */
    String getCustomFont(EITypefaceType type);

    /**
     * Applies the custom font to textView from its attributes, default style and style.
     */
    void styleTextView(TextView textView, EITypefaceInterface parentInterface, AttributeSet attrs, int defStyle, int style);

    /**
     * Applies the custom font for the weight named in the given text appearance style.
     */
    void styleTextViewTextAppearance(TextView textView, EITypefaceInterface parentInterface, int style);
}
