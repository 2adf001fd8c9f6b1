package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;

import java.util.ArrayList;

/**
 * Pagination of a recycler list, as {@link EIListListener} is for list views.
 */
public interface EIRecyclerListener {

    /**
     * @param items the current items, without the paging item
     * @return true to append a loading item after them
     */
    boolean hasMoreItemsToDisplay(ArrayList<RecyclerItem> items);

    void hasReachedEndOfList();
}
