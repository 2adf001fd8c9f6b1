/*
 * Extends an indexable list with a pinned section header, per-row dividers chosen by the adapter,
 * and jumps between sections. A caller passes the header view to setStickyHeaderView, which arms a
 * refresh. Each dispatchDraw then waits for that view's drawing cache, hides the real view, and
 * paints the cached image over the list, shifted up by the top offset. Both header paths pick a
 * background in the same order: the fragment's sticky-section drawable, then the list's own
 * background, then the activity view's background.
 */
package com.ei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.WrapperListAdapter;

import com.ei.adapters.EIListAdapter;
import com.ei.controls.fragments.templates.EIListFragmentTemplate;

public class EIListView extends IndexableListView {

  private Bitmap stickyHeaderBitmap;
  /**
   * How many pixels of the header's top are cut off when it is painted; dispatchDraw both clips
   * and translates by it.
   */
  private int stickyHeaderBitmapTopOffset;
  private View stickyHeaderView;
  /**
   * Set by setStickyHeaderView and cleared in dispatchDraw once a drawing cache exists, so the
   * view is hidden only once per new header.
   */
  private boolean bitmapNeedsRefresh = false;
  private final Paint paint           = new Paint();
  private boolean    overScroll      = false;
  private EIListFragmentTemplate fragment = null;

  public EIListView(Context context) {
    super(context);
  }

  public EIListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EIListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public EIListFragmentTemplate getFragment() {
    return fragment;
  }

  public void setFragment(EIListFragmentTemplate fragment) {
    this.fragment = fragment;
  }

  public Bitmap getStickyHeader() {
    return this.stickyHeaderBitmap;
  }

  /**
   * The previous bitmap is recycled first, so a reference taken earlier from getStickyHeader must
   * not be drawn again. A non-null input is copied onto a new bitmap of the same size and config,
   * laid over the first available background so its transparent pixels show that background; null
   * just clears the field.
   */
  public void setStickyHeader(Bitmap stickyHeader) {
    if (this.stickyHeaderBitmap != null) {
      this.stickyHeaderBitmap.recycle();
    }

    if (stickyHeader != null) {
      this.stickyHeaderBitmap = Bitmap.createBitmap(stickyHeader.getWidth(), stickyHeader.getHeight(), stickyHeader.getConfig());
      Canvas canvas = new Canvas(this.stickyHeaderBitmap);
      if (this.getFragment() != null && this.getFragment().getBackgroundForStickySection() != null) {
        this.getFragment().getBackgroundForStickySection().draw(canvas);
      } else if (this.getBackground() != null) {
        this.getBackground().draw(canvas);
      } else if (this.getFragment() != null && this.getFragment().getEIActivityView() != null && this.getFragment().getEIActivityView().getBackground() != null) {
        this.getFragment().getEIActivityView().getBackground().draw(canvas);
      }
      canvas.drawBitmap(stickyHeader, 0, 0, paint);
    } else {
      this.stickyHeaderBitmap = stickyHeader;
    }

  }

  public int getStickyHeaderBitmapTopOffset() {
    return stickyHeaderBitmapTopOffset;
  }

  public void setStickyHeaderBitmapTopOffset(int stickyHeaderBitmapTopOffset) {
    this.stickyHeaderBitmapTopOffset = stickyHeaderBitmapTopOffset;
  }

  public View getStickyHeaderView() {
    return stickyHeaderView;
  }

  public void setStickyHeaderView(View stickyHeaderView) {
    this.stickyHeaderView = stickyHeaderView;
    this.overScroll = false;
    this.bitmapNeedsRefresh = true;
  }

  /**
   * Uses the divider the EIListAdapter gives for this child index, looking through one
   * WrapperListAdapter layer to find it, and falls back to the list's standard divider.
   */
  void drawDivider(Canvas canvas, Rect bounds, int childIndex) {

    Drawable divider = null;
    if (this.getAdapter() instanceof EIListAdapter) {
      EIListAdapter adapter = (EIListAdapter) this.getAdapter();
      divider = adapter.getDividerDrawableAtIndex(childIndex);
    } else if (this.getAdapter() instanceof WrapperListAdapter && ((WrapperListAdapter) this.getAdapter()).getWrappedAdapter() instanceof EIListAdapter) {
      EIListAdapter adapter = (EIListAdapter) ((WrapperListAdapter) this.getAdapter()).getWrappedAdapter();
      divider = adapter.getDividerDrawableAtIndex(childIndex);
    }

    if (divider == null) {
      divider = getDivider();
    }

    // Set bounds and draw
    divider.setBounds(bounds);
    divider.draw(canvas);

  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    // Once the sticky header's drawing cache is ready, hide the header view itself
    if (this.stickyHeaderView != null && this.bitmapNeedsRefresh && this.stickyHeaderView.getDrawingCache() != null) {
      this.bitmapNeedsRefresh = false;
      Bitmap bitmap = this.stickyHeaderView.getDrawingCache();

      // The view is hidden only for a non-empty cache; the flag is already cleared, so an empty
      // cache leaves the view visible until a new header is set.
      if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
        this.stickyHeaderView.setVisibility(View.INVISIBLE);

      }
    }

    if (this.stickyHeaderView != null && this.stickyHeaderView.getDrawingCache() != null && !this.stickyHeaderView.getDrawingCache().isRecycled() && !this.overScroll) {
      int width = this.stickyHeaderView.getMeasuredWidth();
      int height = this.stickyHeaderView.getMeasuredHeight();

      // Draw the cached header, shifted up by the top offset
      canvas.save();
      // Example: height 60 and offset 20 clip to a 40-pixel band, then the translate puts bitmap
      // row 20 at the top, hiding the header's first 20 pixels.
      canvas.clipRect(0, 0, width, height - this.stickyHeaderBitmapTopOffset);
      canvas.translate(0, -this.stickyHeaderBitmapTopOffset);

      if (this.getFragment() != null && this.getFragment().getBackgroundForStickySection() != null) {
        Drawable d = this.getFragment().getBackgroundForStickySection();
        Rect bounds = d.getBounds();
        // After the translate the clip bounds are in shifted coordinates (0,20 to width,60 in the
        // example), so the background fills the visible band; the old bounds are put back
        // afterwards.
        d.setBounds(canvas.getClipBounds());
        d.draw(canvas);
        d.setBounds(bounds);
      } else if (this.getBackground() != null) {
        Drawable d = this.getBackground();
        Rect bounds = d.getBounds();
        d.setBounds(canvas.getClipBounds());
        d.draw(canvas);
        d.setBounds(bounds);
      } else if (this.getFragment() != null && this.getFragment().getEIActivityView() != null && this.getFragment().getEIActivityView().getBackground() != null) {
        Drawable d = this.getFragment().getEIActivityView().getBackground();
        Rect bounds = d.getBounds();
        d.setBounds(canvas.getClipBounds());
        d.draw(canvas);
        d.setBounds(bounds);
      }

      canvas.drawBitmap(this.stickyHeaderView.getDrawingCache(), 0, 0, this.paint);
      canvas.restore();
    }
  }

  public void showNextSection () {
    // Casts the adapter directly, unlike drawDivider, so it needs an unwrapped EIListAdapter; -1
    // means no next section.
    int item = ((EIListAdapter)this.getAdapter()).getNextSectionId();
    if (item != -1) {
      this.smoothScrollToPositionFromTop(item, 0);
    }
  }

  public void showPreviousSection () {
    int item = ((EIListAdapter)this.getAdapter()).getPreviousSectionId();
    if (item != -1) {
      this.smoothScrollToPositionFromTop(item, 0);
    }
  }
}
