/*
 * Hosts a ViewPager whose adapter is attached one message-loop turn after the view is inflated. A
 * Handler created in onCreate posts the attachment. Until it runs, getAdapter and
 * getInstantiatedFragment return null, and setPage only records the requested position, which the
 * posted task replays once. The task calls onPagerAdapterSet and then that replay, so subclasses
 * can prepare pages before the pending position is shown.
 */
package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIPagerAdapter;
import com.ei.controls.fragments.EIFragment;
import com.ei.utils.Log;

import org.jetbrains.annotations.Nullable;

public abstract class EIPagerFragmentTemplate extends EIFragment implements EIPagerAdapter.EIPagerProvider {

    private ViewPager pager;
    /**
     * -1 means no pending page; setPage stores a position here when called before the pager has
     * its adapter.
     */
    private int startPage = -1;
    private Handler handler;

    @Override
    protected int getErrorReloadLayoutId() {
        return R.layout.lisa_error_reload_layout;
    }

    protected int getLayoutId() {
        return R.layout.lisa_pager_layout;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(getLayoutId(), container, false);
        pager = (ViewPager) root.findViewById(R.id.viewpager);
        // handler is created in onCreate, which the fragment lifecycle runs before the view is
        // created, so it is non-null here. Posting means the adapter is not yet attached when this
        // method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(getPagerAdapter());
                onPagerAdapterSet();
                // Replays a setPage call made before the adapter was attached, then clears it so
                // it is applied only once.
                if (startPage != -1) {
                    setPage(startPage, false);
                    startPage = -1;
                }
            }
        });
        Drawable drawable = getViewPagerDrawableSeparator();
        if (drawable != null) {
            pager.setPageMarginDrawable(drawable);
            // The gap between pages equals the separator's intrinsic width, so a 4-pixel-wide
            // drawable yields a 4-pixel margin.
            pager.setPageMargin(drawable.getIntrinsicWidth());
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    public ViewPager getViewPager() {
        return this.pager;
    }

    public Drawable getViewPagerDrawableSeparator() {
        return null;
    }

    @Nullable
    protected Fragment getInstantiatedFragment(int position) {
        EIPagerAdapter adapter = getAdapter();
        return adapter != null ? adapter.getInstantiatedFragment(position) : null;
    }

    /**
     * Subclasses may return another adapter type, but getAdapter then returns null, because it
     * recognises only EIPagerAdapter.
     */
    protected FragmentStatePagerAdapter getPagerAdapter() {
        return new EIPagerAdapter(getChildFragmentManager(), this);
    }

    protected EIPagerAdapter getAdapter() {
        // Null in three cases: the view is not created yet, the posted task has not attached the
        // adapter yet, or the adapter is not an EIPagerAdapter.
        return getViewPager() != null && getViewPager().getAdapter() != null && getViewPager().getAdapter() instanceof EIPagerAdapter ? (EIPagerAdapter) getViewPager().getAdapter() : null;
    }

    /**
     * Before the adapter is attached the position is only remembered; afterwards, positions at or
     * beyond getCount() are logged and ignored.
     */
    public void setPage(int position, boolean animate) {
        if (pager == null || pager.getAdapter() == null) {
            startPage = position;
        } else if (getCount() > position) {
            pager.setCurrentItem(position, animate);
        } else {
            Log.w("Trying to scroll to page " + position + " while only " + getCount() + " items exist. Aborting.");
        }
    }

    /**
     * Runs on the handler's thread right after setAdapter and before any pending setPage position
     * is applied.
     */
    protected void onPagerAdapterSet() {
    }
}
