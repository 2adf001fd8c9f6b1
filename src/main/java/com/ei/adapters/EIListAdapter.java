package com.ei.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.filters.EIFilter;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.utils.Log;
import com.ei.views.EIDisclosureTableCellView;
import com.ei.views.EITableCellView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter that binds EIListItem rows to table cells. It also handles paging rows, sticky section
 * headers, filtering, expandable rows, checkboxes and seek bars, and forwards scroll, checkbox and
 * seek bar events to the listeners set on it.
 */
public class EIListAdapter extends BaseAdapter implements ListAdapter, AbsListView.OnScrollListener, Filterable,
        TextWatcher, EICheckboxListener, EISeekbarListener {

    protected EIFilter filter;
    private EIListListener listener;
    private EICheckboxListener eiCheckboxListener;
    private EISeekbarListener eiSeekbarListener;
    /**
     * The end-of-list callback fires when fewer than this many rows remain below the visible ones.
     */
    private int numberOfElementsBeforeEnd = 3;
    private int firstVisibleItemIndex = 0;
    private ArrayList<EIListItem> items = new ArrayList<EIListItem>();

    private EITableCellView stickyHeaderView;
    /**
     * A value of -1 means no section is currently stuck at the top.
     */
    private int curStickySection = -1;
    private EIListItem stickyHeaderItem = null;

    private final HashMap<EIListViewType, Drawable> cachedViewDividers = new HashMap<EIListViewType, Drawable>();
    private final HashMap<EIListViewType, Drawable> cachedViewPreviousDividers = new HashMap<EIListViewType, Drawable>();
    private Drawable disclosureIcon = null;

    private AbsListView.OnScrollListener onScrollListener = null;

    private boolean isPaginationOnErrorMode = false;
    public String paginationErrorMessage = null;
    /**
     * All changes to the item list go through this lock. getView holds it as well, so binding
     * never sees a half-updated list.
     */
    public Object lock = new Object();
    private EIExpandableListItem uniqueExpandedItem;

    private boolean disableRecycle = false;

    private final EIListAdapterInterface listAdapterInterface;

    /**
     * Instantiates a new eI list adapter.
     *
     * @param itemsList            the items
     * @param listAdapterInterface the list adapter interface
     */
    public EIListAdapter(ArrayList<? extends EIListItem> itemsList, EIListAdapterInterface listAdapterInterface) {
        // A null list is accepted and leaves the adapter empty. Otherwise the items are copied
        // into the adapter's own list.
        if (itemsList != null) {
            items.addAll(itemsList);
        }
        this.listAdapterInterface = listAdapterInterface;
        // The disclosure icon is read once here, so the interface must not be null. Later changes
        // to the icon are not picked up.
        this.disclosureIcon = listAdapterInterface.getDisclosureIcon();
    }

    /**
     * Gets the number of element before end.
     *
     * @return the number of element before end
     */
    public int getNumberOfElementBeforeEnd() {
        return this.numberOfElementsBeforeEnd;
    }

    /**
     * Sets the number of element before end.
     *
     * @param nb the new number of element before end
     */
    public void setNumberOfElementBeforeEnd(int nb) {
        this.numberOfElementsBeforeEnd = nb;
    }

    /**
     * Gets the listener.
     *
     * @return the listener
     */
    public EIListListener getListener() {
        return listener;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener (aka event list listener).
     */
    public void setListener(EIListListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the CheckboxListener.
     *
     * @return the CheckboxListener
     */
    public EICheckboxListener getEiCheckboxListener() {
        return this.eiCheckboxListener;
    }

    /**
     * Sets the CheckboxListener
     *
     * @param eiCheckboxListener the new CheckboxListener
     */
    public void setEiCheckboxListener(EICheckboxListener eiCheckboxListener) {
        this.eiCheckboxListener = eiCheckboxListener;
    }

    /**
     * Gets the SeekbarListener.
     *
     * @return the SeekbarListener
     */
    public EISeekbarListener getEiSeekbarListener() {
        return eiSeekbarListener;
    }

    /**
     * Sets the SeekbarListener
     *
     * @param eiSeekbarListener the new SeekbarListener.
     */
    public void setEiSeekbarListener(EISeekbarListener eiSeekbarListener) {
        this.eiSeekbarListener = eiSeekbarListener;
    }

    /**
     * Gets the scroll listener.
     *
     * @return the OnScrollListener
     */
    public AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * Sets the scroll listener.
     *
     * @param onScrollListener the listener
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Is recycle disabled.
     *
     * @return true if recycle is disabled
     */
    public boolean isDisableRecycle() {
        return disableRecycle;
    }

    /**
     * Sets disable recycle to the given boolean.
     *
     * @param disableRecycle the new disable recycle status
     */
    public void setDisableRecycle(boolean disableRecycle) {
        this.disableRecycle = disableRecycle;
    }

    /**
     * Adds the items.
     *
     * @param items
     */
    public void addItems(ArrayList<? extends EIListItem> items) {
        synchronized (lock) {
            // Without a filter, the new items are appended and the paging row is rebuilt. With a
            // filter, the items are handed to it.
            if (this.filter == null) {
                this.items.addAll(items);
                addPagingItems(this.items);
                notifyDataSetChanged();
            } else {
                this.filter.addItems(items);
            }
        }
    }

    /**
     * Removes the given item.
     *
     * @param item the item
     */
    public void removeItem(EIListItem item) {
        synchronized (lock) {
            this.items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all items.
     */
    public void clearItems() {
        synchronized (lock) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the given item.
     *
     * @param item the item
     */
    public void addItem(EIListItem item) {
        synchronized (lock) {
            if (this.filter == null) {
                this.items.add(item);
                notifyDataSetChanged();
            } else {
                this.filter.addItem(item);
            }
        }
    }

    /**
     * Sets the items.
     *
     * @param items the new items
     */
    public void setItems(ArrayList<EIListItem> items) {
        synchronized (lock) {
            if (this.filter == null) {
                setItemsAndIgnoreFilter(items);
            } else {
                this.filter.setItems(items);
            }
        }
    }

    /**
     * Set items without checking if we have a filter.
     *
     * @param items the new items
     */
    public void setItemsAndIgnoreFilter(ArrayList<EIListItem> items) {
        synchronized (lock) {
            // Paging rows are added before the list is published, so getCount already includes
            // them. The sticky section is reset to -1 so the next scroll recomputes the header
            // from scratch.
            addPagingItems(items);
            this.items = items;
            curStickySection = -1;
            initStickySection();

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any previous paging item with a loading (or loading error) item when the listener has more items to
     * display.
     *
     * @param items the items
     */
    private void addPagingItems(ArrayList<EIListItem> items) {
        // This mutates the given list in place. Only the last paging row found is removed, so the
        // list should never hold more than one. Nothing happens when no listener is set. A loading
        // row is appended only while the listener reports more items; in error mode it is a
        // clickable loading-error row instead.
        synchronized (lock) {
            if (listener != null) {
                EIListItem previousPagingItem = null;
                for (EIListItem eiListItem : items) {
                    if (eiListItem.getViewType().isPagingViewType()) {
                        previousPagingItem = eiListItem;
                    }
                }
                if (previousPagingItem != null) {
                    Log.v("Removing previous paging item");
                    items.remove(previousPagingItem);
                }

                Log.d(listener.hasMoreItemsToDisplay(items) + " " + listener);
                if (listener.hasMoreItemsToDisplay(items)) {
                    EIListItem item;

                    if (isPaginationOnErrorMode) {
                        Log.v("Adding loading error cell.");
                        item = new EIListItem(EIListViewType.VIEW_TYPE_LOADING_ERROR,
                                EIListViewType.VIEW_TYPE_LOADING_ERROR, true);
                    } else {
                        Log.v("Adding loading cell.");
                        item = new EIListItem(EIListViewType.VIEW_TYPE_LOADING, null, false);
                    }
                    items.add(item);
                }
            }
        }
    }

    /**
     * Gets the items.
     *
     * @return the items
     */
    public ArrayList<EIListItem> getItems() {
        synchronized (lock) {
            return items;
        }
    }

    /**
     * Sets the pagination in on error mode, also updating the errorMessage that the user can additionally display in
     * the already displayed view in a textView of his choice.
     *
     * @param message
     */
    public void setPaginationOnErrorMode(String message) {
        // The next refresh turns the loading row into an error row, and onScroll stops requesting
        // more items until restorePagination is called.
        this.isPaginationOnErrorMode = true;
        this.paginationErrorMessage = message;
        this.notifyDataSetChanged();
    }

    /**
     * Remove the error mode and go back to pagination cell.
     */
    public void restorePagination() {
        this.isPaginationOnErrorMode = false;
        // The message becomes an empty string, not null.
        this.paginationErrorMessage = "";
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int location) {
        // Positions outside the list return null instead of throwing; getDividerDrawableAtIndex
        // relies on this for its lookahead.
        if ((location < getItems().size()) && (location >= 0)) {
            return getItems().get(location);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0, which matches hasStableIds returning false.
        return 0; // ItemId is not used
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        EIListItem eiListItem = getItems().get(position);
        // The view type is the enum ordinal and getViewTypeCount returns the number of enum
        // constants, so every type stays within the range the list view expects. Adding a constant
        // to EIListViewType therefore needs no change here.
        return eiListItem.getViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return EIListViewType.values().length;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        synchronized (lock) {
            EIListItem item = (EIListItem) getItem(position);

            View holder = view;

            // If view is null, or recycling is disabled, create a new one.
            if (view == null || disableRecycle) {
                // A new cell is built when there is no view to reuse or when recycling is turned
                // off. This call also refreshes the divider caches for this view type.
                holder = getCachedView(position);

                // Disable cell focus management.
                if (holder instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) holder;
                    vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                // Clickable cells, and cells aligned right, are wrapped in a disclosure container.
                // The cell's own drawable wins over the adapter-wide icon. Section rows are never
                // wrapped.
                if (item.getViewType() != EIListViewType.VIEW_TYPE_SECTION && item.isClickable()) {
                    // Add a disclosure indiator to the cell
                    if (((EITableCellView) holder).getDisclosureDrawable() != null) {
                        // Add a disclosure indicator with highlight state, using the custom drawable
                        holder = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                (EITableCellView) holder, ((EITableCellView) holder).getDisclosureDrawable());
                    } else if (disclosureIcon != null) {
                        holder = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                (EITableCellView) holder, disclosureIcon);
                    }
                } else if (item.getViewType() != EIListViewType.VIEW_TYPE_SECTION && item.isAlignRight()) {
                    if (((EITableCellView) holder).getDisclosureDrawable() != null) {
                        // Add a disclosure indicator with highlight state, using the custom drawable
                        holder = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                (EITableCellView) holder, ((EITableCellView) holder).getDisclosureDrawable(), true);
                    } else if (disclosureIcon != null) {
                        holder = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                (EITableCellView) holder, disclosureIcon, true);
                    }
                }
            }
            // Set checkbox listeners
            listenAndSetCheckboxIfPresent(holder, item, position);

            /** Set seekbar listeners **/
            listenAndSetSeekbarIfPresent(holder, item, position);

            EITableCellView typedHolder;
            // Wrapped cells are unwrapped here, so the tag, the object fill and the expansion
            // logic act on the inner table cell, not on the wrapper.
            if (holder instanceof EIDisclosureTableCellView) {
                typedHolder = ((EIDisclosureTableCellView) holder).getEiTableCellView();
            } else {
                typedHolder = (EITableCellView) holder;
            }

            // use tag to set item's unique identifier
            typedHolder.setTag(item.getTag());

            // only fill with object if setting a new object or if item is
            // invalidated
            if ((typedHolder.getCurrentObject() != item.getRepresentedObject()) || item.isInvalidated()) {

                // A cell is refilled only when it now shows a different object (checked by
                // reference) or the item was invalidated. The flag is cleared afterwards so later
                // binds of the same row skip the fill.
                typedHolder.setCurrentObject(item.getRepresentedObject());
                typedHolder.fillWithObject(item.getRepresentedObject());
                item.setInvalidated(false);
            }

            /**
             * This block is used for expandableItem handling
             */
            if (item instanceof EIExpandableListItem) {

                // Set clip to false for items that might expand outside of their surrounding view.

                // TODO: put this statement only if the item can be clicked ?
                ((EITableCellView) holder).setClipChildren(false);
                ((EITableCellView) holder).setClipToPadding(false);
                EIExpandableListItem expandableItem = (EIExpandableListItem) item;

                // Only run height animation is the item isn't running the animation at the moment.
                if (!expandableItem.isAnimated()) {

                    // We get the defined view ID containing the custom view we want to flip.
                    final View expandingLayout = typedHolder.findViewById(R.id.expanding_layout);
                    if (expandingLayout == null) {
                        Log.e("You forgot to add an expanding_layout id in your EIExpandableListItem layout.");
                    } else if (shouldCollapseBeforeExpand() && expandableItem.isExpanded() && !expandableItem.equals(uniqueExpandedItem)) {
                        expandableItem.setExpanded(false);
                        expandableItem.setCollapsedHeight(holder.getMeasuredHeight());
                        expandingLayout.setVisibility(View.GONE);
                        // Then run the correct collapsing animation.
                        Animator collapsingAnimation = expandableItem.getCollapsingAnimation(typedHolder);
                        if (collapsingAnimation != null) {
                            // A duration of 0 makes the animator jump straight to its end height,
                            // so a rebound cell appears in its final state with no visible motion.
                            collapsingAnimation.setDuration(0);
                            collapsingAnimation.start();
                        }
                    } else if (expandableItem.isExpanded()) {
                        // Defines the expanded item height, in case it changed from a previous expanded cell
                        expandableItem.setExpandedHeight(holder.getMeasuredHeight());

                        /**
                         * If we already load the item in an expanded state (from scrolling down and up in list for
                         * instance) or after pressing on it, we only show the "expanding_layout".
                         */
                        expandingLayout.setVisibility(View.VISIBLE);

                        // Then run the correct expansion animation.
                        Animator expandingAnimation = expandableItem.getExpandingAnimation(typedHolder);
                        if (expandingAnimation != null) {
                            expandingAnimation.setDuration(0); // TODO 0 because we don't do it dynamically
                            expandingAnimation.start();
                        }
                    } else {
                        // Defines the initial collapsed height.
                        expandableItem.setCollapsedHeight(holder.getMeasuredHeight());

                        // Set the visibility of the view to be gone.
                        expandingLayout.setVisibility(View.GONE);

                        // Then run the correct collapsing animation.
                        Animator collapsingAnimation = expandableItem.getCollapsingAnimation(typedHolder);
                        if (collapsingAnimation != null) {
                            collapsingAnimation.setDuration(0); // TODO 0 because we don't do it dynamically
                            collapsingAnimation.start();
                        }
                    }
                }
            } else {
                /** Else, regular item, just set the correct height **/
                item.setHeight(holder.getMeasuredHeight());
            }

            /**
             * Final part, additional animators attached to the item are applied one by one to the view.
             */
            if (item.getAdditionAnimation() != null && !item.getAdditionAnimation().isEmpty()) {
                // Each extra animator is pointed at the current view and started once. The item's
                // list is then replaced with an empty one, so later rebinds do not start the same
                // animators again.
                for (ObjectAnimator objectAnimator : item.getAdditionAnimation()) {
                    objectAnimator.setTarget(holder);
                    objectAnimator.start();
                }
                // We reset the array to empty so we don't keep the ObjectAnimators and don't redundantly call the the
                // setTarget() method each time we refresh the view.
                item.setAdditionAnimation(new ArrayList<ObjectAnimator>());
            }

            return holder;
        }
    }

    private EITableCellView getCachedView(int position) {
        // Create a new one.
        EIListItem item = (EIListItem) getItem(position);
        EIListViewType type = item.getViewType();

        EITableCellView eiTableCellView = listAdapterInterface.getCellView(type);

        // The caches hold one entry per view type, and each new cell of that type overwrites the
        // stored drawables.
        cachedViewDividers.put(type, eiTableCellView.getListDividerDrawable());
        cachedViewPreviousDividers.put(type, eiTableCellView.getPreviousListDividerDrawable());
        return eiTableCellView;
    }

    // DATA METHODS

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#isEmpty()
     */
    public boolean isEmpty() {
        return getItems().size() == 0;
    }

    // LISTVIEW METHODS

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    public boolean isEnabled(int position) {
        // A row is enabled exactly when its item is clickable, so non-clickable rows ignore taps.
        return getItems().get(position).isClickable();
    }

    @Override
    public void notifyDataSetChanged() {
        // This override is the single refresh path: it first re-runs addPagingItems on the live
        // list, so each refresh swaps the old paging row for one matching the current listener and
        // error mode instead of adding a second one. The base notification is posted to the UI
        // thread when an activity is available, because callers may hold the lock on any thread.
        // Every item is then marked invalidated, so the next getView refills each cell even when
        // its represented object is unchanged.
        addPagingItems(getItems());

        if (listAdapterInterface.getActivity() != null) {
            Runnable update = new Runnable() {
                public void run() {
                    EIListAdapter.super.notifyDataSetChanged();
                }
            };
            listAdapterInterface.getActivity().runOnUiThread(update);
        } else
            super.notifyDataSetChanged();

        ArrayList<EIListItem> items = getItems();
        if (items != null && !items.isEmpty()) {
            invalidateItems(items);
        }
    }

    /**
     * Invalidates one of the items.
     *
     * @param eiListItem
     */
    public void invalidateItem(EIListItem eiListItem) {
        eiListItem.setInvalidated(true);
    }

    /**
     * Invalidates an array of items.
     *
     * @param items
     */
    public void invalidateItems(ArrayList<EIListItem> items) {
        for (EIListItem eiListItem : items) {
            invalidateItem(eiListItem);
        }
    }

    private void listenAndSetCheckboxIfPresent(View holder, EIListItem item, int position) {
        CompoundButton cbHolder = null;
        if (holder instanceof EITableCellView) {
            cbHolder = ((EITableCellView) holder).getCheckBox();
        }

        if (cbHolder == null) {
            cbHolder = (CompoundButton) holder.findViewById(R.id.main_CB);
        }

        if (cbHolder != null) {
            CompoundButton checkBox = cbHolder;
            // The listener is detached before setChecked. Without this, a recycled checkbox would
            // fire onCheckedChanged for its previous row and overwrite that item's state.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isCheckboxChecked());
            // The position tag is how onCheckedChanged finds the item. It must be reset on every
            // bind because recycled views move between rows.
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is always an Integer set during binding, and getItem returns null for a position
        // outside the list.
        EIListItem item = (EIListItem) getItem((Integer) buttonView.getTag());
        item.setCheckboxChecked(isChecked);
        if (getEiCheckboxListener() != null) {
            getEiCheckboxListener().onCheckedChanged(buttonView, isChecked);

        }
    }

    private void listenAndSetSeekbarIfPresent(View holder, EIListItem item, int position) {
        SeekBar seekbarHolder = null;
        if (holder instanceof EITableCellView) {
            seekbarHolder = ((EITableCellView) holder).getSeekBar();
        }

        if (seekbarHolder == null) {
            seekbarHolder = (SeekBar) holder.findViewById(R.id.main_SB);
        }

        // A step of 0 means the item has no seek bar, so the bar is left unbound even if the
        // layout contains one.
        if (seekbarHolder != null && item.getStepSeekbarValue() != 0) {
            SeekBar seekBar = seekbarHolder;

            seekBar.setTag(position);
            seekBar.setOnSeekBarChangeListener(this);

            // The seek bar works in offsets from the minimum. For example, min 10 and max 50 give
            // a bar max of 40, and a value of 25 is shown as progress 15.
            seekBar.setMax(item.getMaxSeekbarValue() - item.getMinSeekbarValue());
            seekBar.setProgress(item.getSeekbarSteppedProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EIListItem item = (EIListItem) getItem((Integer) seekBar.getTag());

        // If progress from user (drag), set value right away
        if (fromUser) {
            // The raw drag value is stored first so the item can compute its stepped progress from
            // it. That stepped value is then written back, so the item always holds a value that
            // lies on a step.
            item.setCurrentSeekbarValue(item.getMinSeekbarValue() + progress);
            // There might have been rounding of the value due to step pattern : we set
            // to actual value.
            item.setCurrentSeekbarValue(item.getSeekbarSteppedProgress() + item.getMinSeekbarValue());
        }
        if (getEiSeekbarListener() != null) {
            // Notifying of progress that is already stepped
            getEiSeekbarListener().onProgressChanged(seekBar, item.getSeekbarSteppedProgress(), fromUser);

            // Refresh text view for given seekbar
            if (getEiSeekbarListener().textViewForSeekbar(seekBar) != null)
                getEiSeekbarListener().textViewForSeekbar(seekBar)
                        .setText(getEiSeekbarListener().textForSeekbarProgress(
                                seekBar, item.getSeekbarSteppedProgress() + item.getMinSeekbarValue()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null)
            getEiSeekbarListener().onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null)
            getEiSeekbarListener().onStopTrackingTouch(seekBar);
    }

    /**
     * These are the adapter's own implementations of the listener interface and are never used for
     * display. Label text comes from the listener set with setEiSeekbarListener.
     */
    @Override
    public String textForSeekbarProgress(SeekBar seekbar, int progress) {
        return null;
    }

    @Override
    public TextView textViewForSeekbar(SeekBar seekBar) {
        return null;
    }

    private void initStickySection() {
        if (listAdapterInterface != null && listAdapterInterface.getActivity() != null
                && listAdapterInterface.useStickySections()) {
            // The header view is built on the UI thread. getView is called with no view to reuse,
            // so it creates a new cell rather than taking one from the list.
            listAdapterInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = 0;
                    for (EIListItem item : getItems()) {
                        if (item.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                            View v = getView(position, null, null);
                            stickyHeaderView = (EITableCellView) v;
                            if (stickyHeaderItem != null) {
                                stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
                            }
                            // Empty by default we let the scroll update it
                            // later
                            v.setVisibility(View.INVISIBLE);
                            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
                            break;
                        } else {
                            position++;
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets sticky section index to the beginning of the list.
     */
    public void resetStickySection() {
        curStickySection = -1;
    }

    public int getNextSectionId() {
        // The search starts just after the current sticky section; a current value of -1 starts it
        // at row 0. The method returns -1 when no later section exists.
        int nextSectionId = Math.max(curStickySection + 1, 0);

        for (int i = nextSectionId; i < getItems().size(); i++) {
            EIListItem eiListItem = getItems().get(i);
            if (eiListItem.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }
        return -1;
    }

    public int getPreviousSectionId() {
        // The search starts one row before the current section and stops at row 0. For example, a
        // current value of 5 scans rows 4 to 0, and a current value of -1 or 0 checks only row 0.
        int previousSectionId = Math.max(curStickySection - 1, 0);

        for (int i = previousSectionId; i >= 0; i--) {
            EIListItem eiListItem = getItems().get(i);
            if (eiListItem.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }

        return -1;
    }

    private void updateStickyHeader(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // If we don't have anything, we can't do anything.
        if (getItems().size() == 0) {
            return;
        }

        int curSectionIndex = -1;
        // Fetch current section index
        for (int i=firstVisibleItem; i >= 0; i--) {
            if (getItems().get(i).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                curSectionIndex = i;
                break;
            }
        }

        // If we have a new sticky header, we update its value.
        if (curSectionIndex != -1 && curSectionIndex != curStickySection) {
            curStickySection = curSectionIndex;

            // Fetch View from the current section if there is no sticky header view yet, or if the one currently
            // set has a different class.
            if (stickyHeaderView == null || listAdapterInterface.getStickyHeaderView() == null
                    || !listAdapterInterface.getStickyHeaderView().getClass().equals(stickyHeaderView.getClass())) {
                // A fresh header view is built when none exists yet, or when the host holds a view
                // of a different class; otherwise the existing view is refilled in place.
                final View sectionView = getView(curSectionIndex, null, null);
                stickyHeaderView = (EITableCellView) sectionView;
            }

            // Update the sticky header item and view if we have a special view
            stickyHeaderItem = (EIListItem) getItem(curStickySection);
            stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
        } else if (curSectionIndex == -1) {

            // We don't have anything for the sticky header
            curStickySection = -1;
            listAdapterInterface.setStickyHeaderView(null);
        }

        /**
         * Now let's compute the offset from the top and update the visibility of the section views in the list. The
         * offset is taken from the distance between the sticky header and the visible section views, keeping the max
         * value.
         */

        if (stickyHeaderView != null && curSectionIndex != -1) {

            int overlappingOffset = 0;

            for (int i = 0; i < view.getChildCount(); i++) {
                if (firstVisibleItemIndex + i >= getItems().size()) {
                    continue;
                }
                EIListItem child = getItems().get(firstVisibleItemIndex + i);
                // If we are in a section
                if (child != null && child.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {

                    if (child != stickyHeaderItem) {
                        // A section row coming up from below pushes the header up by the amount
                        // they overlap. For example, a header 40 px high and a row whose top is at
                        // 25 px give an offset of 15.
                        if (view.getChildAt(i).getTop() <= stickyHeaderView.getMeasuredHeight()) {
                            int topOfLowerView = view.getChildAt(i).getTop();
                            overlappingOffset = Math.max(overlappingOffset, stickyHeaderView.getMeasuredHeight() - topOfLowerView);
                        }
                        // Ensure headers are visible
                        view.getChildAt(i).setVisibility(View.VISIBLE);
                    } else { // Else this is the section row of the sticky header item
                        if (view.getChildAt(i).getBottom() >= stickyHeaderView.getMeasuredHeight()) {
                            // While the header's own section row still reaches down to the
                            // header's height or further, the offset is the full header height.
                            overlappingOffset = stickyHeaderView.getMeasuredHeight();
                            // Ensure headers are visible
                            view.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            listAdapterInterface.setStickyHeaderViewOffset(overlappingOffset);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // used for computing sticky header
        this.firstVisibleItemIndex = firstVisibleItem;

        if (listAdapterInterface.useStickySections()) {
            updateStickyHeader(view, firstVisibleItem, visibleItemCount);
        }

        /**
         * Next we do the pagination stuff. If pagination is in error mode, the end of list is not notified.
         */
        if (listener != null && (totalItemCount - getNumberOfElementBeforeEnd() < firstVisibleItem + visibleItemCount)
                && !isPaginationOnErrorMode) {
            listener.hasReachedEndOfList();
        }

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Unlike onScroll, this forwards the call even in pagination error mode.
     */
    public void hasReachedEndOfList() {
        if (listener != null) {
            listener.hasReachedEndOfList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    // FILTER METHODS

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Filterable#getFilter()
     */
    public EIFilter getFilter() {
        if (filter == null) {
            // The filter is created on first use over the current list. From then on, addItem,
            // addItems and setItems go through the filter instead of the adapter's list.
            filter = new EIContainsFilter(getItems(), this);
        }
        return filter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public Drawable getDividerDrawableAtIndex(int position) {
        // The given position is counted from the first visible row, so it is shifted to an index
        // into the adapter.
        position = position + firstVisibleItemIndex;

        final Drawable res;

        if (getItem(position) == null) { // force empty drawable
            res = null;
        } else {
            EIListItem item = (EIListItem) getItem(position);

            EIListViewType type = item.getViewType();

			/*
             * POSSIBLE IMPROVEMENT : move this whole item somewhere where it doesn't get called all the time (and init
			 * values of the eiTableCellView to draw with getNext or getPrevious divider)
			 */

            if (!cachedViewDividers.keySet().contains(type)) {
                getCachedView(position);
            }

            // When this type has no divider, the divider comes from the next item's "previous
            // divider". The result is null when there is no next item.
            res = cachedViewDividers.get(item.getViewType());
            if (res == null) {
                // Fall back on the previous divider of the next item
                EIListItem nextItem = (EIListItem) getItem(position + 1);
                Drawable nextDrawable = null;
                if (nextItem != null) {
                    nextDrawable = cachedViewPreviousDividers.get(nextItem.getViewType());
                }
                return nextDrawable;
            }
        }
        return res;
    }

    /**
     * Override this method to decide if, upon selecting a new EIExpandableListItem, you want to collapse the previous
     * expanded item (in a 'mutually exclusive' way). <br>
     * <br>
     * Default value is always <code>false</code>, so multiple items can be expanded.
     *
     * @return whether you want the adapter to collapse the previously expanded item before expanding the new item
     */
    public boolean shouldCollapseBeforeExpand() {
        // When this returns true, getView collapses every expanded item except the one given to
        // setUniqueExpandedItem.
        return false;
    }

    /**
     * Mandatory method to support mutually exclusive expansion. You must call this method to set the uniqueExpandedItem
     * the moment you want to expand a new item, or else you might get conflict with other items.
     *
     * @param uniqueExpandedItem the expanded item to register as the one to expand
     */
    public void setUniqueExpandedItem(EIExpandableListItem uniqueExpandedItem) {
        this.uniqueExpandedItem = uniqueExpandedItem;
    }
}
