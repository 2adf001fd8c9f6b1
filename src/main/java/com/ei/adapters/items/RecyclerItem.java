/*
 * Wraps an object with an integer view type, a clickable flag and divider settings for a recycler
 * list. Whether a divider follows the item is settled in two layers: a value set through
 * setDrawDividerAfter wins. Otherwise the after-policy applies, and that policy is forced true for
 * section items.
 */
package com.ei.adapters.items;

import com.ei.views.recycler.RecyclerViewType;

public class RecyclerItem {

    private int viewType;
    private Object representedObject;
    private boolean isClickable;
    private boolean drawDividerBefore = true;
    private boolean drawDividerAfterPolicy = true;
    /**
     * Null means no explicit choice; the setter takes a primitive, so once set it cannot be
     * returned to null.
     */
    private Boolean drawDividerAfter = null;

    public RecyclerItem(int viewType, Object representedObject, boolean isClickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.isClickable = isClickable;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public boolean drawDividerBefore() {
        return drawDividerBefore;
    }

    public void setDrawDividerBefore(boolean drawDividerBefore) {
        this.drawDividerBefore = drawDividerBefore;
    }

    public boolean drawDividerAfterPolicy() {
        // A section item reports true even after setDrawDividerAfterPolicy(false), while any other
        // type returns the stored flag.
        return viewType == RecyclerViewType.VIEW_TYPE_SECTION || drawDividerAfterPolicy;
    }

    public void setDrawDividerAfterPolicy(boolean drawDividerAfterPolicy) {
        this.drawDividerAfterPolicy = drawDividerAfterPolicy;
    }

    public boolean drawDividerAfter() {
        // For example, a section item whose drawDividerAfter was set to false returns false here,
        // since the explicit value overrides the policy.
        return drawDividerAfter != null ? drawDividerAfter : drawDividerAfterPolicy();
    }

    public void setDrawDividerAfter(boolean drawDividerAfter) {
        this.drawDividerAfter = drawDividerAfter;
    }
}
