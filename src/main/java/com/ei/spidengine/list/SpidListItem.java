/*
 * Wraps a SpidItem as a list entry whose view type and clickability come from that item.
 */
package com.ei.spidengine.list;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.item.SpidItem;

public class SpidListItem extends EIListItem
{
    private final boolean visibilityAware;

    public SpidListItem(EIListViewType type, SpidItem spidItem) {
        super(type, spidItem, spidItem.isClickable());

        // This is computed once at construction. It is true when the application's set of
        // visibility-aware layout names contains this item's layout name.
        visibilityAware = SpidApplication.getSpidApplication().getVisibilityAwareLayoutsNames().contains(spidItem.getLayout());
    }

    /**
     * @return true if the layout of this list item is declared as visibility aware.
     */
    public boolean isVisibilityAware() {
        return visibilityAware;
    }

    public SpidItem getItem() {
        return (SpidItem) getRepresentedObject();
    }
}
