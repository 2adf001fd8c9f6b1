package com.ei.adapters.items;

import android.animation.ObjectAnimator;

import java.util.ArrayList;

public class EIListItem {

    private boolean isClickable = false;
    private boolean isLongClickable = false;
    private boolean checkboxCheck = false, isAlignRight;
    private Object representedObject;
    private EIListViewType viewType = EIListViewType.VIEW_TYPE_1;
    private boolean hidden = false;
    private int minSeekbarValue;
    private int maxSeekbarValue;
    private int currentSeekbarValue;
    private int stepSeekbarValue;
    private int spinnerSelectedValue;
    private Object tag;
    /**
     * -1 means no height has been set yet.
     */
    private float height = -1;
    /**
     * Starts true so the item is treated as needing layout until something clears the flag.
     */
    private boolean invalidated = true;
    private ArrayList<ObjectAnimator> additionAnimations = new ArrayList<ObjectAnimator>();

    /**
     * Creates EIListItem
     *
     * @param viewType         viewtype to be attached
     * @param representedObject object to be attached
     * @param isClickable       Should the list item be clickable
     */
    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.isClickable = isClickable;
    }

    /**
     * Creates EIListItem
     *
     * @param viewType         viewtype to be attached
     * @param representedObject object to be attached
     * @param isClickable       Should the list item be clickable
     * @param isLongClickable   Should the list item be long clickable
     */
    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable, boolean isLongClickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        // A long-clickable item is always made clickable too, even if isClickable is false.
        this.isClickable = isClickable || isLongClickable;
        this.isLongClickable = isLongClickable;
    }

    /**
     * Creates EIListItem
     *
     * @param viewType         viewtype to be attached
     * @param representedObject object to be attached
     * @param isClickable       Should the list item be clickable
     * @param isLongClickable   Should the list item be long clickable
     * @param isAlignRight      Should the list item be aligned right
     */
    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable, boolean isLongClickable, boolean isAlignRight) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        // Same rule as above: long-clickable implies clickable.
        this.isClickable = isClickable || isLongClickable;
        this.isLongClickable = isLongClickable;
        setAlignRight(isAlignRight);
    }

    /**
     * Get the Viewtype attached
     *
     * @return viewtype
     */
    public EIListViewType getViewType() {
        return viewType;
    }

    /**
     * Set the viewtype attached
     *
     * @param viewType viewtype to be set
     */
    public void setViewType(EIListViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * Get the object attached
     *
     * @return Object attached
     */
    public Object getRepresentedObject() {
        return representedObject;
    }

    /**
     * Set the object attached
     *
     * @param representedObject object to be set
     */
    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    /**
     * Get the object tag
     *
     * @return Object tag attached
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Set a tag object
     *
     * @param tag object to be set as a tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Return whether item is clickable
     *
     * @return whether item is clickable
     */
    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Set whether item is clickable
     *
     * @param isClickable new value
     */
    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    /**
     * Return whether item is long clickable
     *
     * @return whether item is long clickable
     */
    public boolean isLongClickable() {
        return isLongClickable;
    }

    /**
     * Set whether item is long clickable
     *
     * @param isLongClickable new value
     */
    public void setLongClickable(boolean isLongClickable) {
        this.isLongClickable = isLongClickable;
    }

    /**
     * Return whether checkbox is checked
     *
     * @return whether checkbox is checked
     */
    public boolean isCheckboxChecked() {
        return checkboxCheck;
    }

    /**
     * Set whether checkbox is checked
     *
     * @param checkboxCheck new value
     */
    public void setCheckboxChecked(boolean checkboxCheck) {
        this.checkboxCheck = checkboxCheck;
    }

    /**
     * Get min seekbar value
     *
     * @return minSeekbarValue
     */
    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    /**
     * Set min seekbar value
     *
     * @param minSeekbarValue new value
     */
    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
    }

    /**
     * Get max seekbar value
     *
     * @return maxSeekbarValue
     */
    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    /**
     * Set max seekbar value
     *
     * @param maxSeekbarValue new value
     */
    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }

    /**
     * Get current seekbar value
     *
     * @return currentSeekbarValue
     */
    public int getCurrentSeekbarValue() {
        return currentSeekbarValue;
    }

    /**
     * Set current seekbar value
     *
     * @param currentSeekbarValue new value
     */
    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    /**
     * Get step seekbar value
     *
     * @return stepSeekbarValue
     */
    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    /**
     * Set step seekbar value
     *
     * @param stepSeekbarValue new value
     */
    public void setStepSeekbarValue(int stepSeekbarValue) {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    /**
     * Returns the live list, so changes made by the caller affect this item.
     */
    public ArrayList<ObjectAnimator> getAdditionAnimation() {
        return additionAnimations;
    }

    public void setAdditionAnimation(ArrayList<ObjectAnimator> additionAnimations) {
        this.additionAnimations = additionAnimations;
    }

    /**
     * Calculate and return the current seekbar progress (relative to min) rounded down to a multiple of the step value, ie. min 0, max 20, step 10, value 17, return 10
     *
     * @return int - the stepped progress of the seekbar
     */
    public int getSeekbarSteppedProgress() {
        return ((getCurrentSeekbarValue() - getMinSeekbarValue()) / getStepSeekbarValue()) * getStepSeekbarValue();
    }

    /**
     * Return whether item is hidden
     *
     * @return hidden
     */
    public synchronized boolean isHidden() {
        return hidden;
    }

    /**
     * Set item visibility
     *
     * @param hidden new hidden value
     */
    public synchronized void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Get the selected value of spinner
     *
     * @return spinnerSelectedValue
     */
    public int getSpinnerSelectedValue() {
        return spinnerSelectedValue;
    }

    /**
     * Set the seleted value of spinner
     *
     * @param spinnerSelectedValue spinner seleted value to be set
     */
    public void setSpinnerSelectedValue(int spinnerSelectedValue) {
        this.spinnerSelectedValue = spinnerSelectedValue;
    }

    @Override
    public String toString() {
        // Falls back to the default Object string when there is no represented object, so this
        // never returns null.
        return getRepresentedObject() != null ? getRepresentedObject().toString() : super.toString();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float eiListItemHeight) {
        this.height = eiListItemHeight;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public void setInvalidated(boolean invalidated) {
        this.invalidated = invalidated;
    }

    public boolean isAlignRight() {
        return isAlignRight;
    }

    public void setAlignRight(boolean isAlignRight) {
        this.isAlignRight = isAlignRight;
    }
}
