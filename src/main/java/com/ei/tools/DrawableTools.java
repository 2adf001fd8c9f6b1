package com.ei.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableTools {

    /**
     * Draws the drawable at its intrinsic size into a new mutable bitmap, which callers may draw
     * on. A drawable without intrinsic size, such as a color, gives a 1 pixel bitmap.
     *
     * @param drawable
     * @return the new bitmap
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
