package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.SpidSource;
import com.ei.spidengine.bo.SpidView;

/** Source of a tab: either a view given inline, or the link of the view to load. */
public class SpidTabSource extends SpidSource {
    /** The inline view, null when the tab is loaded from the link. */
    private SpidView view;

    /**
     * May be null; the link is then loaded.
     */
    public SpidView getView() {
        return this.view;
    }
}
