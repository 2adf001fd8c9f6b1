package com.ei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ei.R;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.views.EIDisclosureTableCellView;
import com.ei.views.EITableCellView;

/**
 * List view whose EIExpandableListItem rows expand and collapse in place: the row's
 * R.id.expanding_layout is shown or hidden while the cell's height is animated between the item's
 * collapsed and expanded heights.
 */
public class EIExpandingListView extends EIListView {

    public EIExpandingListView(Context context) {
        super(context);
    }

    public EIExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EIExpandingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the row: its expanding layout is shown and the cell grows to its measured height.
     */
    public void expandView(View view) {
        // Null when the row can't expand now; the tap then changes nothing.
        final Animator animator = getExpandAnimator(view);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Collapses the row: the cell shrinks back to its collapsed height, then its expanding layout is
     * hidden.
     */
    public void collapseView(View view) {
        final Animator animator = getCollapseAnimator(view);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Collapses one row and expands another at the same time.
     */
    public void collapseView(View expandedView, View viewToExpand) {
        // Both animators are built, and both rows measured, before either starts. A row that is
        // not expandable, or is already animating, is skipped while the other still animates.
        final Animator collapse = getCollapseAnimator(expandedView);
        final Animator expand = getExpandAnimator(viewToExpand);
        if (collapse != null) {
            collapse.start();
        }
        if (expand != null) {
            expand.start();
        }
    }

    private Animator getExpandAnimator(View view) {
        final EIExpandableListItem item = getExpandableItem(view);
        final EITableCellView cell = getCell(view);
        final View expandingLayout = cell == null ? null : cell.findViewById(R.id.expanding_layout);
        // Nothing is touched when the row is not an EIExpandableListItem, the item is already
        // animating, or the cell has no R.id.expanding_layout.
        if (item == null || item.isAnimated() || expandingLayout == null) {
            return null;
        }
        // The current height is read while the expanding layout is still hidden, so it must stay
        // before the setVisibility below.
        item.setCollapsedHeight(cell.getHeight());
        expandingLayout.setVisibility(View.VISIBLE);
        item.setExpandedHeight(measureHeight(cell));
        // The item is marked expanded even when it returns no animator; the layout then simply
        // stays visible.
        item.setExpanded(true);

        final Animator animator = item.getExpandingAnimation(cell);
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Scrolls the expanded row fully into view when it grew past the bottom.
                    View row = getRowView(cell);
                    // The row is a direct child of the list, so its bottom is in list coordinates.
                    // Example: bottom 1200 in a list 1000 high scrolls by 200 over the animation's
                    // duration.
                    if (row != null && row.getBottom() > getHeight()) {
                        smoothScrollBy(row.getBottom() - getHeight(), (int) animation.getDuration());
                    }
                }
            });
        }
        return animator;
    }

    private Animator getCollapseAnimator(View view) {
        final EIExpandableListItem item = getExpandableItem(view);
        final EITableCellView cell = getCell(view);
        final View expandingLayout = cell == null ? null : cell.findViewById(R.id.expanding_layout);
        if (item == null || item.isAnimated() || expandingLayout == null) {
            return null;
        }
        item.setExpanded(false);
        // The row may have been shown expanded from the start, so its collapsed height is measured
        // here, without the expanding layout.
        expandingLayout.setVisibility(View.GONE);
        // Measured while GONE, then shown again so the collapse starts from the full content. It
        // is hidden for good only when the animation ends.
        item.setCollapsedHeight(measureHeight(cell));
        expandingLayout.setVisibility(View.VISIBLE);

        final Animator animator = item.getCollapsingAnimation(cell);
        if (animator == null) {
            // With no animator, the layout is hidden at once.
            expandingLayout.setVisibility(View.GONE);
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expandingLayout.setVisibility(View.GONE);
                }
            });
        }
        return animator;
    }

    /**
     * @return the height the cell's content takes at the cell's current width
     */
    private static int measureHeight(View cell) {
        // Width is fixed to the cell's current width and height is left free, so the content
        // decides it. A cell not yet laid out has width 0.
        cell.measure(MeasureSpec.makeMeasureSpec(cell.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return cell.getMeasuredHeight();
    }

    private EIExpandableListItem getExpandableItem(View view) {
        if (view == null) {
            return null;
        }
        int position = getPositionForView(view);
        Object item = position == INVALID_POSITION ? null : getItemAtPosition(position);
        // Header, footer and other item types give null, so such rows never animate.
        return item instanceof EIExpandableListItem ? (EIExpandableListItem) item : null;
    }

    /**
     * Rows of clickable items are wrapped in an EIDisclosureTableCellView; the cell is inside it.
     */
    private static EITableCellView getCell(View view) {
        if (view instanceof EIDisclosureTableCellView) {
            return ((EIDisclosureTableCellView) view).getEiTableCellView();
        }
        return view instanceof EITableCellView ? (EITableCellView) view : null;
    }

    private View getRowView(View cell) {
        View view = cell;
        // Climbs until the parent is this list. Returns null if the cell is not under it.
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
