package com.ei.adapters.items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.ei.views.EITableCellView;

/**
 * A row that expands to show its R.id.expanding_layout. The item keeps the row's collapsed and
 * expanded heights and builds the animations between them; isAnimated guards a running one.
 */
public class EIExpandableListItem extends EIListItem {

    private boolean expanded = false;
    private boolean animated = false;
    private int collapsedHeight;
    private int expandedHeight;

    public EIExpandableListItem(EIListViewType viewType, Object representedObject, boolean isClickable) {
        super(viewType, representedObject, isClickable);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    /**
     * @return the animation of the cell's height down to the collapsed height, or null while that
     * height is unknown (a cell not measured yet)
     */
    public Animator getCollapsingAnimation(EITableCellView cell) {
        return getHeightAnimation(cell, collapsedHeight);
    }

    /**
     * @return the animation of the cell's height up to the expanded height, or null while that
     * height is unknown
     */
    public Animator getExpandingAnimation(EITableCellView cell) {
        return getHeightAnimation(cell, expandedHeight);
    }

    private Animator getHeightAnimation(final View cell, final int toHeight) {
        if (toHeight <= 0) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(cell.getHeight() > 0 ? cell.getHeight() : toHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCellHeight(cell, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animated = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animated = false;
                setCellHeight(cell, toHeight);
            }
        });
        return animator;
    }

    private static void setCellHeight(View cell, int height) {
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        if (params == null) {
            // A new cell gets its params from its parent when added; these only carry the height.
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            cell.setLayoutParams(params);
        }
    }
}
