/*
 * A list item that owns a list of child items and a collapsed flag, and is always clickable.
 * getItems returns the live list, so callers edit it in place.
 */
package com.ei.adapters.items;

import java.util.ArrayList;

public class EICollapsibleListItem extends EIListItem {

    private boolean collapsed;
    private final ArrayList<EIListItem> items = new ArrayList<>();

    public EICollapsibleListItem(EIListViewType viewType, Object representedObject, boolean collapsed) {
        super(viewType, representedObject, true);
        this.collapsed = collapsed;
    }

    public ArrayList<EIListItem> getItems() {
        return items;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
