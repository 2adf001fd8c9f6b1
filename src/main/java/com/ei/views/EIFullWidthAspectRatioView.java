/*
 * An image view that uses the full width offered by its parent and sets its height from the
 * drawable's intrinsic aspect ratio. When there is no drawable, or its intrinsic size is not
 * positive, normal ImageView measuring applies instead.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Makes the ImageView fill the entire width of the parent ViewGroup and keeps its aspect ratio set by the source image.
 */
public class EIFullWidthAspectRatioView extends ImageView {
    public EIFullWidthAspectRatioView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EIFullWidthAspectRatioView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EIFullWidthAspectRatioView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable drawable = this.getDrawable();
        // Without a positive intrinsic size the ratio is undefined, so measuring falls back to the
        // superclass.
        if (drawable == null || drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Multiplying before dividing keeps integer precision. For example, width 1080 with a
            // 400x300 drawable gives 1080*300/400 = 810.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            // The height spec and the width spec mode are ignored, so the height can exceed what
            // the parent offered.
            EIFullWidthAspectRatioView.this.setMeasuredDimension(width, height);
        }
    }
}
