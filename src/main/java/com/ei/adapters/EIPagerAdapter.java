package com.ei.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class that handles the use of fragment pager.
 */
public class EIPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stores the label and fragment of each page.
     */
    public interface EIPagerProvider {

        /**
         * Builds the fragment that is associated with the specific page
         *
         * @return The fragment
         */
        Fragment getFragment(int position);

        /**
         * Returns the label for a specific page
         *
         * @param position The page index
         * @return The label
         */
        String getTitle(int position);

        /**
         * Total number of elements
         *
         * @return Number of elements in the set of pages
         */
        int getCount();

    }

    /**
     * Position of each fragment handed out by getItem.
     */
    private final HashMap<Fragment, Integer> fragments = new HashMap<Fragment, Integer>();
    /**
     * Positions waiting to be dropped; getItemPosition consumes one entry each time it reports
     * POSITION_NONE.
     */
    private final ArrayList<Integer> deletePos = new ArrayList<Integer>();
    private EIPagerProvider pagerProvider;

    /**
     * Argument is not always initialized, prefer constructor with provider
     *
     * @param fm Fragment Manager
     * @see #EIPagerAdapter(FragmentManager, EIPagerAdapter.EIPagerProvider)
     */
    protected EIPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public EIPagerAdapter(FragmentManager fm, EIPagerProvider pagerProvider) {
        super(fm);

        setPagerProvider(pagerProvider);
    }

    protected void setPagerProvider(EIPagerProvider pagerProvider) {
        this.pagerProvider = pagerProvider;
    }

    @Override
    public int getCount() {
        return pagerProvider.getCount();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = pagerProvider.getFragment(position);
        // Keyed by fragment, so the same fragment instance returned for a second position
        // overwrites its first position.
        fragments.put(fragment, position);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }

    /**
     * Linear scan over every fragment currently held by the pager; returns null when no fragment is held for
     * that position.
     */
    public Fragment getInstantiatedFragment(int position) {

        Iterator<Fragment> iter = fragments.keySet().iterator();
        while (iter.hasNext()) {
            Fragment fragment = iter.next();
            // Fragments destroyed by the pager are removed from the map in destroyItem.
            if (fragments.get(fragment).equals(position))
                return fragment;
        }

        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        Integer objectIndex = fragments.get(object);

        // remove(Object) drops one matching entry, so a position queued twice survives one pass. A
        // fragment not in the map gives null, which matches nothing unless null was queued.
        if (deletePos.contains(objectIndex)) {
            deletePos.remove(objectIndex);
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return pagerProvider.getTitle(pos);
    }

    public void invalidatePage(int position) {
        deletePos.add(position);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Queues every position so each current page is reported as POSITION_NONE and rebuilt.
        for (int position = 0; position < getCount(); position++)
            deletePos.add(position);

        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A failed restore is only logged; the pager then starts without the saved fragment
        // states.
        try {
            super.restoreState(state, loader);
        }
        catch (Exception e) {
            Log.w("Unable to completely restore state");
        }
    }

}
