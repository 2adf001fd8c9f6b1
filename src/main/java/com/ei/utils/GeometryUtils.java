/*
 * Copies four coordinates into an existing Rect or RectF, with (x1, y1) as left-top and (x2, y2)
 * as right-bottom, without sorting them.
 */
package com.ei.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtils {

    public static void setRectF(RectF rectF, float x1, float y1, float x2, float y2) {
        rectF.left = x1;
        rectF.right = x2;
        rectF.top = y1;
        rectF.bottom = y2;
    }

    public static void setRect(Rect rect, int x1, int y1, int x2, int y2) {
        rect.left = x1;
        rect.right = x2;
        rect.top = y1;
        rect.bottom = y2;
    }

}
