package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.common.SpidNavigableContent;

import java.io.Serializable;
import java.util.ArrayList;

/** Spid content made of tabs, each one described by a {@link SpidTabView}. */
public class SpidTabs extends SpidNavigableContent implements Serializable {
    /** The tabs, in display order. */
    private ArrayList<SpidTabView> tabViews;

    /**
     * The tabs, in display order.
     */
    public ArrayList<SpidTabView> getTabViews() {
        return this.tabViews;
    }
}
