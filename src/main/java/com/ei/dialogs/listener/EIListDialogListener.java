package com.ei.dialogs.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.dialogs.EIListDialog;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Listener of an EIListDialog: it builds the cells of the list and receives the tapped item.
 */
public interface EIListDialogListener extends EIDialogListener {

	EIRecyclerCellView getCellView(int viewType);

	void onItemClick(Object reference, EIRecyclerViewHolder holder, RecyclerItem item, EIListDialog dialog);
}
