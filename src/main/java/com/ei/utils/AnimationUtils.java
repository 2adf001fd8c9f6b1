/*
 * Animates a view's height and margins by driving ValueAnimators that write each new integer value
 * into the view's layout params. Each animator is built from the view's current values at the time
 * it is created, so the view should already be measured and laid out before a call.
 * animateViewHeight runs one height animator and switches the view to a hardware layer while it
 * plays. animateViewHeightAndMargins runs height, top-margin and bottom-margin animators in
 * parallel.
 */
package com.ei.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationUtils {

    public static long SHORT_DURATION = 300;
    public static long MEDIUM_DURATION = 600;
    public static long LONG_DURATION = 900;
    public static long VERY_LONG_DURATION = 1500;

    /**
     * A null duration keeps the animator's default length, and a null listener is skipped.
     */
    public static void animateViewHeight(final View view, final int newHeight, final Long duration, final Animator.AnimatorListener listener) {
        final ValueAnimator valueAnimator = getHeightAnimator(view, newHeight, duration);
        if (listener != null) {
            valueAnimator.addListener(listener);
        }

        // The layer type is captured before the animation starts so that onAnimationEnd can
        // restore it after the temporary hardware layer.
        final int initialLayerType = view.getLayerType();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setLayerType(initialLayerType, null);
            }
        });

        valueAnimator.start();
    }

    /**
     * Passes a null duration, so the animator keeps its default length.
     */
    public static void animateViewHeight(View view, int newHeight, Animator.AnimatorListener listener) {
        animateViewHeight(view, newHeight, null, listener);
    }

    public static void animateViewHeightAndMargins(final View view, final int newHeight, final int newTopMargin, final int newBottomMargin,
                                                   Animator.AnimatorListener listener) {
        // The caller's listener goes on the set, so it hears start and end for all three animators
        // together; no layer type switch happens here.
        AnimatorSet set = new AnimatorSet();
        if (listener != null) {
            set.addListener(listener);
        }
        // None of the three animators gets a duration, so all use the default and finish together.
        set.playTogether(getHeightAnimator(view, newHeight, null), getTopMarginAnimator(view, newTopMargin), getBottomMarginAnimator(view, newBottomMargin));
        set.start();
    }

    private static ValueAnimator getHeightAnimator(final View view, int newHeight, Long duration) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // Starts from the measured height, not from the layout param height; for example, a
        // measured height of 200 and newHeight 50 yields values falling from 200 to 50, while an
        // unmeasured view starts from 0.
        valueAnimator.setIntValues(view.getMeasuredHeight(), newHeight);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer height = (Integer) animation.getAnimatedValue();
                // Mutating the params in place does not relayout the view by itself, hence the
                // requestLayout call.
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        });
        if (duration != null) {
            valueAnimator.setDuration(duration);
        }
        return valueAnimator;
    }

    private static ValueAnimator getTopMarginAnimator(final View view, int newTopMargin) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // The cast requires MarginLayoutParams; any other params type throws ClassCastException as
        // soon as this animator is built.
        valueAnimator.setIntValues(((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin, newTopMargin);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer margin = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.topMargin = margin;
                // Reassigning the same params object makes the view request a new layout with the
                // updated margin.
                view.setLayoutParams(params);
            }
        });
        return valueAnimator;
    }

    private static ValueAnimator getBottomMarginAnimator(final View view, int newBottomMargin) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // Same cast requirement as the top-margin animator, read from bottomMargin.
        valueAnimator.setIntValues(((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin, newBottomMargin);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer margin = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.bottomMargin = margin;
                view.setLayoutParams(params);
            }
        });
        return valueAnimator;
    }

}
