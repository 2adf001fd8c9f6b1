/*
 * Tab pager fragment in which each tab view is added through addTabulation. That call gives the
 * view the id START_ID_TAB plus its index and stores the page's fragment class at the same index
 * in listFrag. A tab click maps the id back to an index and calls setPage. A page change reported
 * by the ViewPager calls selectTab, which marks one tab active and the rest inactive through
 * subclass hooks. Pages are built by instantiating the stored class by name, and the class list is
 * saved to and restored from instance state.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;

import java.util.ArrayList;

public abstract class EITabPagerFragmentTemplate extends EIPagerFragmentTemplate
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String LIST_FRAG = "listFrag";
    /**
     * Tab ids are this value plus the tab index; the third tab (index 2) gets id 102.
     */
    protected final int START_ID_TAB = 100;

    protected ArrayList<Class<? extends Fragment>> listFrag;

    public EITabPagerFragmentTemplate() {
        listFrag = new ArrayList<Class<? extends Fragment>>(3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored list replaces the empty one built in the constructor.
            listFrag = (ArrayList<Class<? extends Fragment>>) savedInstanceState.getSerializable(LIST_FRAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Hands off to onSaveInstance, which runs the superclass save and then stores the class
        // list.
        onSaveInstance(outState);
    }

    public void onSaveInstance(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putSerializable(LIST_FRAG, listFrag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lisa_tab_pager_layout;
    }

    private void selectTab(int pos) {
        View v = getView();
        int tabCount = listFrag.size();

        // Looks up each tab by its computed id, which relies on the ids set in addTabulation.
        for (int i = 0; i < tabCount; i++) {
            if (i != pos)
                setTabInactive(v.findViewById(i + START_ID_TAB));
            else
                setTabActive(v.findViewById(i + START_ID_TAB));
        }
    }

    @Override
    public Fragment getFragment(int pos) {
        // A new fragment instance is created from the class name on each call.
        return Fragment.instantiate(getEIResourcesContext(), listFrag.get(pos).getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getViewPager().setOnPageChangeListener(this);
        getViewPager().setOffscreenPageLimit(getOffscreenPageLimit());
    }

    protected abstract void setTabActive(View tab);
    protected abstract void setTabInactive(View tab);

    protected void addTabulation(View v, Class<? extends Fragment> frag) {
        ViewGroup vg = ((ViewGroup) getView().findViewById(R.id.tabs));

        // The id comes from the list size before the class is added, so the id and the index
        // match: the first tab gets 100 and index 0.
        v.setId(listFrag.size() + START_ID_TAB);

        v.setOnClickListener(this);

        vg.addView(v);
        listFrag.add(frag);
    }

    protected int getOffscreenPageLimit(){
        return 3;
    }

    @Override
    public void onClick(View v) {
        // Ignores views whose ids are outside the tab range; with three tabs, only ids 100 to 102
        // change the page.
        if (v.getId() >= START_ID_TAB && v.getId() < START_ID_TAB + listFrag.size()) {
            setPage(v.getId() - START_ID_TAB, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null, for example after restoring from a bundle without it.
        return (listFrag == null ? 0 : listFrag.size());
    }
}
