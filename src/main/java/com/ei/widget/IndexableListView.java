package com.ei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * List view that shows an alphabetic index along its right edge when fast scroll is enabled and
 * the adapter is a {@link SectionIndexer}; touching a section label jumps to that section. It
 * replaces the platform fast scroller.
 * <p>
 * It also draws each row's divider through {@link #drawDivider(Canvas, Rect, int)}, which
 * EIListView overrides to let its adapter choose the divider per row: ListView's own drawDivider
 * is package-private in android.widget and cannot be overridden from here.
 */
public class IndexableListView extends ListView {

    private static final int INDEX_WIDTH_DP = 20;
    private static final int PREVIEW_SIZE_DP = 64;

    /**
     * Set from the ListView constructor, before the field initializers run, so it has none.
     */
    private boolean indexEnabled;
    /**
     * Relies on the ListView constructor calling setFastScrollEnabled; see the comment above.
     */
    private boolean indexTouched = false;
    private int currentSection = -1;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dividerBounds = new Rect();
    private final RectF indexBounds = new RectF();

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Not passed to super, so the platform fast scroller stays off and only this index is
        // drawn.
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    /**
     * Draws the divider below the child at this index; by default the list's divider.
     */
    void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        // Only called from dispatchDraw after it has checked that the divider is non-null.
        Drawable divider = getDivider();
        divider.setBounds(bounds);
        divider.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn over the platform's dividers, between the visible rows.
        if (getDivider() != null && getDividerHeight() > 0) {
            // No divider below the last visible child. The index i counts children, header views
            // included, not adapter positions.
            for (int i = 0; i < getChildCount() - 1; i++) {
                int top = getChildAt(i).getBottom();
                dividerBounds.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + getDividerHeight());
                drawDivider(canvas, dividerBounds, i);
            }
        }

        Object[] sections = getIndexSections();
        if (sections != null) {
            drawIndex(canvas, sections);
        }
    }

    private void drawIndex(Canvas canvas, Object[] sections) {
        final float density = getResources().getDisplayMetrics().density;
        final RectF bar = getIndexBounds();
        // Example: a 540 px bar with 27 sections gives 20 px slots.
        final float slot = bar.height() / sections.length;

        backgroundPaint.setColor(indexTouched ? 0x88000000 : 0x22000000);
        canvas.drawRect(bar, backgroundPaint);

        textPaint.setColor(indexTouched ? Color.WHITE : Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text fills 80% of a slot, capped at 12dp. Example: 20 px slots at density 2 give min(16,
        // 24) = 16 px.
        textPaint.setTextSize(Math.min(slot * 0.8f, 12 * density));
        // ascent is negative, so this centers the glyphs vertically within a slot.
        final float baseline = (slot - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + slot * i + baseline, textPaint);
        }

        // The touched section is also shown large in the middle of the list.
        if (indexTouched && currentSection >= 0 && currentSection < sections.length) {
            final float half = PREVIEW_SIZE_DP * density / 2;
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half,
                    getHeight() / 2f + half, backgroundPaint);
            textPaint.setTextSize(half);
            canvas.drawText(String.valueOf(sections[currentSection]), getWidth() / 2f,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on the index is the index's, not a row's.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndex(ev)) {
            // Claiming the gesture on ACTION_DOWN sends the rest of it to onTouchEvent, so no row
            // gets pressed or clicked.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnIndex(ev)) {
                    indexTouched = true;
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the index is touched, the drag is followed even outside the bar;
                // scrollToSectionAt clamps the section.
                if (indexTouched) {
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexTouched) {
                    indexTouched = false;
                    // Reset so the next touch jumps again, even to the same section.
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIndex(MotionEvent ev) {
        return getIndexSections() != null && getIndexBounds().contains(ev.getX(), ev.getY());
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = getIndexSections();
        if (sections == null) {
            return;
        }
        RectF bar = getIndexBounds();
        // Example: bar top 0, height 540, 27 sections, y = 100 gives 100 / 540 * 27 = 5.
        int section = (int) ((y - bar.top) / bar.height() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // The list jumps only when the finger enters a new slot, not on every move within one.
        if (section != currentSection) {
            currentSection = section;
            // The indexer's positions exclude header views, which the list counts.
            // getIndexSections has already checked that the indexer is non-null.
            setSelection(getHeaderViewsCount() + getSectionIndexer().getPositionForSection(section));
        }
        invalidate();
    }

    private RectF getIndexBounds() {
        float width = INDEX_WIDTH_DP * getResources().getDisplayMetrics().density;
        // Recomputed on each call from the current size and density. The bar sits just inside the
        // right padding.
        indexBounds.set(getWidth() - getPaddingRight() - width, getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        return indexBounds;
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // Adding headers or footers wraps the adapter, so one level of wrapping is removed.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    /**
     * @return the sections to index, or null when the index is off or there are none
     */
    private Object[] getIndexSections() {
        SectionIndexer indexer = indexEnabled ? getSectionIndexer() : null;
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // An empty array counts as no index, which also keeps the slot and section divisions off
        // zero.
        return sections != null && sections.length > 0 ? sections : null;
    }
}
