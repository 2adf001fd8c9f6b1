/*
 * Recycler cell whose checked state mirrors its bound item, which must implement Checkable while
 * selection is enabled. fillWithItem checks the item, keeps the adapter listener and passes the
 * item's state to updateCheckedState before the base binding runs. Checking or toggling afterwards
 * is sent back to that listener as an item click.
 */
package com.ei.views.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

public abstract class EICheckableRecyclerCellView extends EIRecyclerCellView implements Checkable {

    private EIRecyclerAdapterListener adapterListener;

    public EICheckableRecyclerCellView(Context context) {
        super(context);
    }

    public EICheckableRecyclerCellView(Context context, @LayoutRes int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void fillWithItem(RecyclerItem item, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener adapterListener) {
        // Subclasses can return false from isSelectionEnabled to bind items that are not
        // Checkable; then no listener is stored and isChecked reports false.
        if(isSelectionEnabled()) {
            if(!(item instanceof Checkable)) {
                throw new IllegalArgumentException("RecyclerItem in your checkable list need to implement Checkable.");
            }

            this.adapterListener = adapterListener;
            Checkable checkableItem = (Checkable)item;
            updateCheckedState(checkableItem.isChecked());
        }

        super.fillWithItem(item, previousItem, nextItem, viewHolder, adapterListener);
    }

    protected boolean isSelectionEnabled() {
        return true;
    }
    protected void updateCheckedState(boolean isChecked) {}

    @Override
    public void setChecked(boolean isChecked) {
        if (isSelectionEnabled()) {
            // The boolean is not read: setChecked and toggle both report one click with the
            // currently bound object, holder and item, so fillWithItem must have run first.
            adapterListener.onItemClickInternal(getCurrentObject(), getCurrentHolder(), getCurrentItem());
        }
    }

    @Override
    public boolean isChecked() {
        return isSelectionEnabled() && ((Checkable)getCurrentItem()).isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
