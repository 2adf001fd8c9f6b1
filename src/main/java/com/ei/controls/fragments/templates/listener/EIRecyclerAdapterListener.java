package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * What an EIRecyclerViewAdapter asks of its owner: the cells to create and the clicks on them.
 */
public interface EIRecyclerAdapterListener {

    EIRecyclerCellView getCellViewInternal(int viewType);

    void onItemClickInternal(Object reference, EIRecyclerViewHolder holder, RecyclerItem item);
}
