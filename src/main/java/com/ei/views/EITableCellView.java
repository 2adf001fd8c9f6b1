package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Base cell for list view rows (EIListAdapter); it keeps the object it was last filled with, so
 * the adapter refills it only when the row's object changes. EIRecyclerCellView is its recycler
 * sibling.
 */
public abstract class EITableCellView extends RelativeLayout {

    /**
     * Null until setCurrentObject is called. fillWithObject does not set it.
     */
    private Object currentObject;

    /**
     * No layout is inflated here, so setContentView has to be called before the cell is filled.
     */
    public EITableCellView(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view, making the cell itself the root.
     */
    public EITableCellView(Context context, @LayoutRes int layoutResourceId) {
        super(context);
        setContentView(layoutResourceId);
    }

    public void setContentView(@LayoutRes int layoutResourceId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this cell as parent, the layout's root is added as a child of the cell. A merge
        // root adds its children directly.
        inflater.inflate(layoutResourceId, this);
    }

    /**
     * Fills the cell's views from object. Calling it again with a new object must overwrite every
     * view it sets.
     */
    public abstract void fillWithObject(Object object);

    public Object getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }

    /**
     * @return the disclosure icon of this cell when clickable, or null for the adapter's icon
     */
    public Drawable getDisclosureDrawable() {
        return null;
    }

    /**
     * @return the divider below rows of this cell's type, or null to let the next row's
     * {@link #getPreviousListDividerDrawable()} or the list's divider decide
     */
    public Drawable getListDividerDrawable() {
        return null;
    }

    /**
     * @return the divider above rows of this cell's type, used when the row above has none
     */
    public Drawable getPreviousListDividerDrawable() {
        return null;
    }

    /**
     * @return the checkbox the adapter binds to the item, or null for the view R.id.main_CB
     */
    public CompoundButton getCheckBox() {
        return null;
    }

    /**
     * @return the seek bar the adapter binds to the item, or null for the view R.id.main_SB
     */
    public SeekBar getSeekBar() {
        return null;
    }
}
