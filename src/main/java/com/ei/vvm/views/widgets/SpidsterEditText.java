/*
 * Edit text that picks its font from string resources by typeface weight. The EITypefacedEditText
 * base calls getCustomFont with a weight and uses the returned resource string; the three
 * constructors simply forward to the base.
 */
package com.ei.vvm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.EITypefacedEditText;
import com.ei.views.typeface.EITypefaceInterface;
import com.ei.vvm.R;

public class SpidsterEditText extends EITypefacedEditText {

    public SpidsterEditText(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public SpidsterEditText(Context context) {
        // Passing null attributes means no XML styling applies to a field created in code.
        super( context, null );
    }

    public SpidsterEditText(Context context, AttributeSet attributeSet, int style) {
        super( context, attributeSet, style );
    }

    @Override
    public String getCustomFont(EITypefaceInterface.EITypefaceType type) {

        // The empty initial value is never returned, because every branch of the switch assigns a
        // resource string.
        String str = "";
        switch (type)
        {
            case LIGHT:
                str = getResources().getString( R.string.font_light );
                break;
            case REGULAR:
                str = getResources().getString( R.string.font_regular );
                break;
            case MEDIUM:
                str = getResources().getString( R.string.font_medium );
                break;
            case BOLD:
                str = getResources().getString( R.string.font_bold );
                break;
            // Any weight other than the four named ones falls back to the regular font string.
            default:
                str = getResources().getString( R.string.font_regular );
                break;
        }

        return str;
    }

}
