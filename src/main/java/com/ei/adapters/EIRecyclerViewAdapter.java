package com.ei.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * RecyclerView adapter of objects of @{@link EIRecyclerCellView} type.
 */
public class EIRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Paging is requested once fewer than this many items remain past the last visible one.
     */
    private static final int NUMBER_OF_ELEMENTS_BEFORE_END = 3;

    /**
     * List of the items displayed.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<>();

    /**
     * Listener to control base adapter behavior from outside.
     */
    private EIRecyclerAdapterListener adapterListener;
    private EIRecyclerListener listener;
    private PagingState pagingState;
    private String pagingMessage;

    public EIRecyclerViewAdapter(EIRecyclerAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        EIRecyclerCellView cellView = adapterListener.getCellViewInternal(viewType);
        return new EIRecyclerViewHolder(cellView);
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position >= items.size()) {
            Log.w("getItemViewType No items set or items dataset invalid.");
            return 0;
        }

        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            Log.w("onBindViewHolder Dataset invalid.");
            return;
        }

        RecyclerItem previousItem = null;
        RecyclerItem nextItem = null;
        if (position > 0) previousItem = items.get(position - 1);
        if (position < items.size() - 1) nextItem = items.get(position + 1);

        ((EIRecyclerViewHolder) holder).getCellView().fillWithItem(items.get(position),
                previousItem,
                nextItem,
                (EIRecyclerViewHolder) holder,
                adapterListener);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id from the template is not used; every item reports NO_ID.
        if (adapterListener instanceof EIRecyclerFragmentTemplate) {
            ((EIRecyclerFragmentTemplate) adapterListener).getIdForItem(items.get(position));
        }

        return RecyclerView.NO_ID;
    }

    /**
     * Add items to the adapter dataset.
     *
     * @param listItems The list of @{@link RecyclerItem} objects.
     */
    public void addItems(ArrayList<RecyclerItem> listItems) {
        // Copy of the list before the append, so addPagingItems can locate the old paging cell and
        // its index.
        ArrayList<RecyclerItem> oldItems = new ArrayList<>();
        oldItems.addAll(items);

        items.addAll(listItems);

        int indexPaging = oldItems.size();

        // Inserts start at the old size, after any paging cell, which addPagingItems then moves
        // to the end.
        notifyItemRangeInserted(indexPaging, listItems.size());

        addPagingItems(items, oldItems);
    }

    /**
     * Remove an item from the adapter dataset.
     *
     * @param item The item to be removed.
     */
    public void removeItem(RecyclerItem item) {
        // Index is taken before removal because it cannot be found afterwards. An item not in the
        // list gives -1.
        int index = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(index);
    }

    /**
     * Remove all the items from the dataset.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds a single item to the list.
     *
     * @param item The item to be added.
     */
    public void addItem(RecyclerItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Swaps the items in memory.
     *
     * @param listItems The new items list.
     */
    public void replaceItems(ArrayList<RecyclerItem> listItems, boolean refresh) {
        // Paging cell is fixed up on the incoming list while the current one is still held, so
        // notifications use old indices.
        addPagingItems(listItems, items);
        items = listItems;

        if (refresh) {
            notifyDataSetChanged();
        }
    }

    protected ArrayList<RecyclerItem> getItems() {
        return items;
    }

    /**
     * Search for an item and notify its changes to the UI.
     *
     * @param item The item to update.
     */
    public void notifyItemChanged(RecyclerItem item) {
        // An item not in the list gives index -1.
        notifyItemChanged(items.indexOf(item));
    }

    public void applySeparatorPolicy(EIRecyclerFragmentTemplate.SeparatorPolicy separatorPolicy, boolean showForTitle) {
        switch (separatorPolicy) {
            case NEVER:
                for (RecyclerItem item : items) {
                    item.setDrawDividerAfterPolicy(false);
                }
                break;
            case IF_CLICKABLE:
                for (RecyclerItem item : items) {
                    item.setDrawDividerAfterPolicy(item.isClickable());
                }
                break;
            case ALWAYS:
                for (RecyclerItem item : items) {
                    item.setDrawDividerAfterPolicy(true);
                }
        }

        // Removes the separator after a leading section item unless requested.
        if (!showForTitle && items.size() > 0) {
            if (items.get(0).getViewType() == RecyclerViewType.VIEW_TYPE_SECTION) {
                // Only the first item is checked, so a section item further down keeps its
                // divider.
                items.get(0).setDrawDividerAfter(false);
            }
        }
    }

    public void setListener(EIRecyclerListener listener) {
        this.listener = listener;
    }

    /**
     * Manage paging issue.
     *
     * @param newItems The new list of items
     * @param oldItems The old list of items
     */
    private void addPagingItems(ArrayList<RecyclerItem> newItems, ArrayList<RecyclerItem> oldItems) {
        // Without a listener no paging cell is removed, added or notified.
        if (listener == null) return;

        // Remove paging item from the previous list
        RecyclerItem pagingItem = null, previousPagingItem = null;
        // The last paging cell in the list wins; only that one is removed.
        for (RecyclerItem iterationItem : newItems) {
            if (RecyclerViewType.isPagingType(iterationItem.getViewType())) {
                previousPagingItem = iterationItem;
            }
        }
        if (previousPagingItem != null) {
            Log.v("Removing previous paging item");
            newItems.remove(previousPagingItem);
        }

        // Add paging item to the new list
        Log.d(listener.hasMoreItemsToDisplay(newItems) + " " + listener);
        // Here hasMoreItemsToDisplay sees the list with the old paging cell already removed.
        if (listener.hasMoreItemsToDisplay(newItems)) {
            if (pagingState == PagingState.ERROR) {
                Log.v("Adding loading error cell.");
                pagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING_ERROR, pagingMessage, true);
            } else {
                Log.v("Adding loading cell.");
                pagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING, null, false);
            }
            newItems.add(pagingItem);
        }

        // Update UI depending on changes
        if (previousPagingItem != null) {
            if (pagingItem != null) {
                // Equal sizes mean the paging cell was replaced in place at the end, so a matching
                // view type only needs a change notice.
                if (oldItems.size() == newItems.size()) { // update
                    if (pagingItem.getViewType() == previousPagingItem.getViewType()) {
                        notifyItemChanged(oldItems.indexOf(previousPagingItem));
                    } else {
                        notifyItemRemoved(newItems.size() - 1);
                        notifyItemInserted(newItems.size() - 1);
                    }
                } else {                                     // insert
                    // Removal is reported at its old index, then the cell is taken out of oldItems
                    // as well.
                    notifyItemRemoved(oldItems.indexOf(previousPagingItem));
                    oldItems.remove(previousPagingItem);
                    notifyItemInserted(newItems.size() - 1);
                }
            } else {                                         // remove
                notifyItemRemoved(oldItems.indexOf(previousPagingItem));
            }
        } else {
            if (pagingItem != null) {                        // insert
                notifyItemInserted(newItems.size() - 1);
            }
        }
    }

    /**
     * Method to handle scrolling item.
     *
     * @param recyclerView The recycler view.
     * @param dx           The dx scrolling
     * @param dy           The dy scrolling
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            // Visible positions are read through LinearLayoutManager, so other layout managers
            // cannot be paged.
            throw new RuntimeException("Only LinearLayoutManager is currently compatible with paging");
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        if (listener != null) {
            // Example: 20 items, first visible 12, 6 visible gives 17 < 18, so the end is
            // reported. In error mode it is not reported until restorePagination.
            if (totalItemCount - NUMBER_OF_ELEMENTS_BEFORE_END < (firstVisibleItem + visibleItemCount) &&
                    pagingState != PagingState.ERROR) {
                listener.hasReachedEndOfList();
            }
        }
    }

    /**
     * Switch on the error mode for the pagination.
     */
    public void setPaginationOnErrorMode(String errorMessage) {
        pagingState = PagingState.ERROR;
        pagingMessage = errorMessage;
        // The same list is passed as new and old, so sizes are always equal and only the in-place
        // update branches can run.
        addPagingItems(items, items);
        // A full refresh follows anyway, overriding the fine-grained notices just sent.
        notifyDataSetChanged();
    }

    /**
     * Restore the pagination loading mode.
     */
    public void restorePagination() {
        pagingState = PagingState.IDLE;
        // LOADING only when the listener reports more items, otherwise IDLE.
        if (listener != null && listener.hasMoreItemsToDisplay(items))
            pagingState = PagingState.LOADING;

        addPagingItems(items, items);
        notifyDataSetChanged();

        // Called unconditionally so loading resumes without waiting for a scroll.
        if (listener != null)
            listener.hasReachedEndOfList();
    }

    /**
     * Status to show the corresponding pagination cell type.
     */
    public enum PagingState {
        IDLE, LOADING, ERROR
    }

}
