/*
 * Base cell layout for the recycler. fillWithItem records the bound object, holder and item, lets
 * the subclass draw them through fillWithObject, then installs one of two lazily built click
 * listeners depending on whether the item is clickable. Calls to setOnClickListener only store a
 * listener that the installed ones delegate to, so a caller's handler survives rebinding.
 */
package com.ei.views.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

public abstract class EIRecyclerCellView extends RelativeLayout {

    private EIRecyclerViewHolder currentHolder;
    private RecyclerItem currentItem;
    private Object currentObject;
    private OnClickListener cellClickListener;
    private OnClickListener fragmentClickListener;
    private OnClickListener internalCellClickListener;

    public EIRecyclerCellView(Context context) {
        super(context);
    }

    public EIRecyclerCellView(Context context, @LayoutRes int layoutResourceId) {
        super(context);
        // LayoutInflater.inflate with a non-null root attaches the inflated views to it, so the
        // layout becomes children of this RelativeLayout.
        setContentView(layoutResourceId);
    }

    public void setContentView(@LayoutRes int layoutResourceId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResourceId, this);
    }

    public abstract void fillWithObject(Object object, RecyclerItem item);

    public Object getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }

    public void fillWithItem(final RecyclerItem item, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, final EIRecyclerViewHolder viewHolder, final EIRecyclerAdapterListener adapterListener) {
        // State is set before fillWithObject so subclass code can already read getCurrentObject,
        // getCurrentItem and getCurrentHolder there.
        setCurrentObject(item.getRepresentedObject());
        setCurrentHolder(viewHolder);
        setCurrentItem(item);

        fillWithObject(item.getRepresentedObject(), item);

        if (item.isClickable()) {
            if(fragmentClickListener == null) {
                // Built once and reused across binds; it reads the current object, holder and item
                // through getters at click time. A listener given to setOnClickListener takes
                // precedence over the adapter's item click.
                fragmentClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cellClickListener != null) {
                            cellClickListener.onClick(v);
                        } else {
                            adapterListener.onItemClickInternal(getCurrentObject(), getCurrentHolder(), getCurrentItem());
                        }
                    }
                };
            }
            // super is called because this class's own setOnClickListener only stores the
            // delegate.
            super.setOnClickListener(fragmentClickListener);
        } else {
            if(internalCellClickListener == null) {
                // For items that are not clickable only a caller-supplied listener runs; with
                // none, the click does nothing.
                internalCellClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cellClickListener != null) {
                            cellClickListener.onClick(v);
                        }
                    }
                };
            }
            super.setOnClickListener(internalCellClickListener);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        cellClickListener = l;
    }

    public RecyclerItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(RecyclerItem currentItem) {
        this.currentItem = currentItem;
    }

    public EIRecyclerViewHolder getCurrentHolder() {
        return currentHolder;
    }

    public void setCurrentHolder(EIRecyclerViewHolder currentHolder) {
        this.currentHolder = currentHolder;
    }
}
