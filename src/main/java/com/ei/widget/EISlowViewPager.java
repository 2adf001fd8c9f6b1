package com.ei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ei.utils.Log;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scrolls always take a fixed duration and can be limited to one direction.
 */
public class EISlowViewPager extends ViewPager {

  public enum SCROLL_DIRECTION {
    BOTH,
    RIGHT,
    LEFT
  }

  private static final int    SCROLL_DURATION = 1000;
  private              SCROLL_DIRECTION scrollDirection = SCROLL_DIRECTION.BOTH;

  /**
   * Context-simple constructor
   */
  public EISlowViewPager(Context context) {
    super(context);
    setFixedDurationScroller();
  }

  /**
   * Attrs-simple constructor
   */
  public EISlowViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFixedDurationScroller();
  }

  /**
   * Override the Scroller instance with our own class.
   */
  private void setFixedDurationScroller() {
    try {
      Field scroller;

      scroller = ViewPager.class.getDeclaredField("mScroller");
      scroller.setAccessible(true);
      // getDuration is called from the constructor, so a subclass override runs before that
      // subclass's own fields are set.
      scroller.set(this, new FixedDurationScroller(getContext(), getDuration()));
    } catch (Exception e) {
      Log.e("SlowPager - Reflection did not work.");
    }
  }

  /**
   * This allows to override duration value per child implementation - or to leave 1000 milliseconds.
   *
   * @return Fixed time.
   */
  protected int getDuration() {
    return SCROLL_DURATION;
  }

  public void setScrollDirection(SCROLL_DIRECTION direction) {
    this.scrollDirection = direction;
  }

  @Override
  public void scrollTo(int x, int y) {
    boolean scroll = true;
    switch (this.scrollDirection) {
      case LEFT:
        if (x>getScrollX()) {
          scroll = false;
        }
        break;
      case RIGHT:
        if (x<getScrollX()) {
          scroll = false;
        }
        break;
    }

    if (scroll) {
      super.scrollTo(x, y);
    }
  }

  /**
   * Scroller that always uses a fixed duration.
   */
  public class FixedDurationScroller extends Scroller {

    private final int fixedDuration;

    public FixedDurationScroller(Context context, int duration) {
      super(context, new DecelerateInterpolator());
      fixedDuration = duration;
    }

    /**
     * Ignore the specified duration in favor of the one we have set.
     */
    @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, fixedDuration);
    }

  }
}
