package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.page.item.SpidItem;

import java.io.Serializable;

/** Represents one tab view in SpidTabs content. */
public class SpidTabView implements Serializable {
    /** The item we should use to display tab header. */
    private SpidItem tabItem;
    /**
     * The optional source of the tab.
     */
    private SpidTabSource source;

    /**
     * The item used to display the tab header.
     */
    public SpidItem getTabItem() {
        return this.tabItem;
    }

    @SuppressWarnings("unused")
    public void setTabItem(SpidItem tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * May be null, since the source is optional.
     */
    public SpidTabSource getSource() {
        return this.source;
    }

    @SuppressWarnings("unused")
    public void setSource(SpidTabSource source) {
        this.source = source;
    }
}
