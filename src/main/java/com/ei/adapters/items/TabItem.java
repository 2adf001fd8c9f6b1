/*
 * Describes one tab: its title, the fragment class name and optional arguments used to build it,
 * and the fragment instance and tabs adapter once attached. The class name is fixed at
 * construction. The fragment and adapter start null and are set later, so getFragment and
 * getAdapter return null until then.
 */
package com.ei.adapters.items;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ei.adapters.tabs.EITabsActivityAdapter;

import org.jetbrains.annotations.NotNull;

public class TabItem {

    private Bundle fragmentArguments;
    private Fragment fragment;
    private String tabTitle;
    private final String className;
    private EITabsActivityAdapter adapter;

    /**
     * Constructor
     *
     * @param title         title of the tab
     * @param fragmentClass the class of the fragment
     * @param bundle        bundle to pass to the fragment
     */
    public TabItem(@NotNull String title, @NotNull String fragmentClass, @Nullable Bundle bundle) {
        this.tabTitle = title;
        this.className = fragmentClass;
        this.fragmentArguments = bundle;
    }

    public String getClassName() {
        return className;
    }

    @Nullable
    public Bundle getFragmentArguments() {
        return fragmentArguments;
    }

    @Nullable
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(@Nullable Fragment fragment) {
        this.fragment = fragment;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Set title
     *
     * @param newTitle new title
     */
    public void setTabTitle(String newTitle) {
        // Assigns when no title is set or the new one differs; a null newTitle replaces a non-null
        // title because equals(null) is false.
        if (this.tabTitle == null || this.tabTitle.equals(newTitle) == false) {
            this.tabTitle = newTitle;
        }
    }

    public EITabsActivityAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(EITabsActivityAdapter adapter) {
        this.adapter = adapter;
    }
}
