/*
 * A recycler item whose represented object supplies a long id, which getId reads back by casting
 * that object.
 */
package com.ei.adapters.items;

public class StableRecyclerItem extends RecyclerItem {

    public interface StableObject {
        long getId();
    }

    public StableRecyclerItem(int viewType, StableObject representedObject, boolean isClickable) {
        super(viewType, representedObject, isClickable);
    }

    public long getId() {
        return ((StableObject) getRepresentedObject()).getId();
    }
}
