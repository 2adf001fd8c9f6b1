/*
 * Filters a private copy of EIListItems against a constraint using Android's Filter and pushes the
 * result into an EIListAdapter. performFiltering holds each section item back until a matching
 * filterable item follows it, passes non-filterable types through unchanged, and appends an
 * empty-view item when nothing matched. publishResults then hands that list to the adapter while
 * holding the adapter's lock. The add and set methods swap in a fresh copy and rerun the last
 * constraint, so the shown list stays filtered; subclasses supply only the match test.
 */
package com.ei.adapters.filters;

import android.widget.Filter;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class EIFilter extends Filter {

    private final EIListAdapter adapter;
    private ArrayList<EIListItem> items;
    /**
     * Constraint of the most recent filtering pass, recorded by performFiltering and reused by the
     * add and set methods to refilter.
     */
    private CharSequence lastCharsequence = "";

    /**
     * Creates an EIFilter for adapter
     *
     * @param items   items
     * @param adapter adapter
     */
    public EIFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        // Copied so that later changes to the caller's list do not change what this filter
        // iterates.
        this.items = (ArrayList<EIListItem>) items.clone();
        this.adapter = adapter;
    }

    /**
     * Add items to the filter
     *
     * @param items items to add
     */
    public void addItems(ArrayList<? extends EIListItem> items) {
        // Appends to a copy and immediately reapplies the last constraint so the adapter shows the
        // new items already filtered.
        ArrayList<EIListItem> copy = (ArrayList<EIListItem>) this.items.clone();
        copy.addAll(items);
        this.items = copy;
        filter(lastCharsequence);
    }

    /**
     * Add a item to the filter
     *
     * @param item item to add
     */
    public void addItem(EIListItem item) {
        // Swaps in a new list rather than appending in place, so a filtering pass running on a
        // worker thread keeps iterating the old list undisturbed.
        ArrayList<EIListItem> copy = (ArrayList<EIListItem>) items.clone();
        copy.add(item);
        items = copy;
        filter(lastCharsequence);
    }

    /**
     * Set items to the filter
     *
     * @param items items to set
     */
    public void setItems(ArrayList<EIListItem> items) {
        this.items = (ArrayList<EIListItem>) items.clone();
        filter(lastCharsequence);
    }

    /**
     * Only VIEW_TYPE_1 to VIEW_TYPE_9 are tested against the constraint; any other type, such as
     * VIEW_TYPE_10 or a header, is kept whatever the constraint.
     */
    protected boolean isListItemFilterable(EIListItem item) {
        HashSet<EIListViewType> hs = new HashSet<>();
        hs.add(EIListViewType.VIEW_TYPE_1);
        hs.add(EIListViewType.VIEW_TYPE_2);
        hs.add(EIListViewType.VIEW_TYPE_3);
        hs.add(EIListViewType.VIEW_TYPE_4);
        hs.add(EIListViewType.VIEW_TYPE_5);
        hs.add(EIListViewType.VIEW_TYPE_6);
        hs.add(EIListViewType.VIEW_TYPE_7);
        hs.add(EIListViewType.VIEW_TYPE_8);
        hs.add(EIListViewType.VIEW_TYPE_9);
        return hs.contains(item.getViewType());
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults result = new FilterResults();
        boolean elementHasBeenAdded = false;
        final ArrayList<EIListItem> filteredItems = new ArrayList<>();
        EIListItem lastSection = null;
        // For [S1, a, b, S2, c] where only c matches, the result is [S2, c]; if a and b match, it
        // is [S1, a, b], because clearing lastSection stops S1 from being added twice.
        for (EIListItem item : items) {
            if (EIListViewType.VIEW_TYPE_SECTION.equals(item.getViewType())) {
                lastSection = item;
            } else if (!isListItemFilterable(item)) {
                filteredItems.add(item);
            } else if (shouldAddEIListItem(item, constraint)) {
                if (lastSection != null) {
                    filteredItems.add(lastSection);
                }
                elementHasBeenAdded = true;
                filteredItems.add(item);
                lastSection = null;
            }
        }
        // Only matching filterable items set the flag, so a result holding nothing but
        // pass-through items still gets the empty-view row.
        if (!elementHasBeenAdded) {
            filteredItems.add(new EIListItem(EIListViewType.VIEW_TYPE_EMPTY, null, false));
        }
        result.count = filteredItems.size();
        result.values = filteredItems;
        lastCharsequence = constraint;
        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread, and takes the adapter's lock so the item swap cannot interleave
        // with other code that holds that same lock.
        synchronized (adapter.lock) {
            adapter.setItemsAndIgnoreFilter((ArrayList<EIListItem>) results.values);
        }
    }

    protected abstract boolean shouldAddEIListItem(EIListItem item, CharSequence constraint);

}
