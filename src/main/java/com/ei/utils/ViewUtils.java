package com.ei.utils;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {

    private static final AtomicInteger nextGeneratedViewId = new AtomicInteger(1);
    /**
     * Generate a value suitable for use in View.setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (;;) {
            final int result = nextGeneratedViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // On failure another thread took this value first, so the loop reads again.
            if (nextGeneratedViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Get the left position relative of the passed view to the relative view.
     *
     * @param view the view to get the left
     * @param relativeToView the view to compare with
     * @return the left
     */
    public static int getRelativeLeft(View view, View relativeToView) {
        return getRelativeLeft(view, relativeToView, 0);
    }

    private static int getRelativeLeft(final View myView, final View relativeToView, int left) {
        // The offset is only correct if relativeToView is an ancestor; reaching a child of the
        // root first returns 0.
        if (myView.getParent() == relativeToView)
            return myView.getLeft() + left;
        else if (myView.getParent() == myView.getRootView())
            return 0;
        else
            return getRelativeLeft((View) myView.getParent(), relativeToView, left + myView.getLeft());
    }

    /**
     * Get the top position relative of the passed view to the relative view.
     *
     * @param view the view to get the top
     * @param relativeToView the view to compare with
     * @return the top
     */
    public static int getRelativeTop(View view, View relativeToView) {
        return getRelativeTop(view, relativeToView, 0);
    }

    private static int getRelativeTop(final View myView, final View relativeToView, int top) {
        // The offset is only correct if relativeToView is an ancestor; reaching a child of the
        // root first returns 0.
        if (myView.getParent() == relativeToView)
            return myView.getTop() + top;
        else if (myView.getParent() == myView.getRootView())
            return 0;
        else
            return getRelativeTop((View) myView.getParent(), relativeToView, top + myView.getTop());
    }
}
