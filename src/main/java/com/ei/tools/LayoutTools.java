package com.ei.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class LayoutTools {

    /**
     * The new view takes the old view's index; adding before removing keeps the sibling order
     * unchanged.
     */
    public static void replaceView(ViewGroup layout, View oldView, View newView, ViewGroup.LayoutParams layoutParams) {
        layout.addView(newView, layout.indexOfChild(oldView), layoutParams);
        layout.removeView(oldView);
    }

    /**
     * Gets the status bar height in pixel
     *
     * @param activity
     * @return height in pixel
     */
    public static int getStatusBarHeightInPx(Activity activity) {
        // The top of the visible display frame is taken as the status bar height, so this returns
        // 0 when the window draws under the status bar.
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        return rectgle.top;
    }

    /**
     * Gets the title bar height in pixel
     *
     * @param activity
     * @return height in pixel
     */
    public static int getTitleBarHeightInPx(Activity activity) {
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int StatusBarHeight = rectgle.top;
        // Valid only after layout; before the first layout pass getTop() is 0 and the result can
        // be negative.
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - StatusBarHeight;
        return titleBarHeight;
    }

    public static int getScreenHeightInPixel(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidthInPixel(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getMaxActionbarHeightInPixel(Resources resources) {
        // Scales 56 dp by density, e.g. 56 * 480 / 160 = 168 px on a 480 dpi screen; integer
        // division truncates.
        return 56 * resources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float getDensity(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Gets the root view in an activity
     *
     * @param currentActivity
     * @return the root view
     */
    public static View getAppRootView(Activity currentActivity) {
        return currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Converts DP units to pixels for the current screen
     *
     * @param res
     * @param dp
     * @return value in pixels
     */
    public static int convertDpToPx(Resources res, int dp) {
        final float scale = res.getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to nearest, e.g. 10 dp at density 1.5 gives (int) 15.5
        // = 15.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

}
