package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Pagination of a list: the adapter shows a loading row while more items are expected, and asks
 * for them when the end of the list comes into view.
 */
public interface EIListListener {

    /**
     * @param items the current items, without the paging row
     * @return true to append a loading row after them
     */
    boolean hasMoreItemsToDisplay(ArrayList<EIListItem> items);

    void hasReachedEndOfList();
}
