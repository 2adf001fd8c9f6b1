/*
 * Text view that maps typeface weights to font names from string resources for the
 * EITypefacedTextView base. It has only the XML constructor, and its mapping is the same as
 * SpidsterEditText's.
 */
package com.ei.vvm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.EITypefacedTextView;
import com.ei.views.typeface.EITypefaceInterface;
import com.ei.vvm.R;

public class SpidsterTextView extends EITypefacedTextView {

    public SpidsterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getCustomFont(EITypefaceInterface.EITypefaceType type) {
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
            // Weights without their own case fall back to the regular font.
            default:
                str = getResources().getString( R.string.font_regular );
                break;
        }

        return str;
    }

}
