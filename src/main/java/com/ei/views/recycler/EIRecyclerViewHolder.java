/*
 * Holder that passes the cell view to RecyclerView as its item view and keeps it typed as
 * EIRecyclerCellView for binding.
 */
package com.ei.views.recycler;

import android.support.v7.widget.RecyclerView;

public class EIRecyclerViewHolder extends RecyclerView.ViewHolder {
    
    private EIRecyclerCellView cellView;
    
    public EIRecyclerViewHolder(EIRecyclerCellView cellView) {
        super(cellView);
        this.cellView = cellView;
    }
    
    public EIRecyclerCellView getCellView() {
        return cellView;
    }
}
