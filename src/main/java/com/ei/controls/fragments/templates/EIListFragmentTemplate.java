package com.ei.controls.fragments.templates;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.items.EICollapsibleListItem;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;
import com.ei.views.EITableCellView;
import com.ei.widget.EIExpandingListView;
import com.ei.widget.EIListView;

import java.util.ArrayList;

/**
 * 
 * View controller that contains a {@link ListView} with a {@link EIListAdapter}.
 * 
 */
public abstract class EIListFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		EIListAdapterInterface {

    protected EIListAdapter adapter;

    /**
     * The expandable item that was expanded last.
     */
    EIExpandableListItem lastExpandedItem;

    private ListView listView;

	private boolean dummyStickyHeader = true;
	private View stickyHeaderView;

    protected View mainView = null;

    protected View errorView = null;
    protected int maxDisplayedElement = 0;
	private boolean needRefreshAfterAnimation = false;
	private boolean belowItemFound = false;
	private boolean collapsibleItemAnimating = false;

	public ListView getListView() {
		return listView;
	}
	/**
	 * Method called when a list item is clicked. You should override this method and check the item type to make any action.
	 * 
	 * @param listItem The list item selected.
	 */
	public void listItemWasSelected(EIListItem listItem) {
		// Clicking the loading-error row restores pagination so loading can be retried.
		if (listItem.getViewType() == EIListViewType.VIEW_TYPE_LOADING_ERROR) {
			adapter.restorePagination();
			adapter.hasReachedEndOfList();
		}
		if (listItem instanceof EICollapsibleListItem) {
			// We start by trying to optimize the animation by seeing which is the maximal number of displayed element.
			if (!collapsibleItemAnimating) {
				int first = getListView().getFirstVisiblePosition();
				int last = getListView().getLastVisiblePosition();
				// Records the largest visible row span seen so far; first 3 and last 10 give 7.
				// The addition animation uses it to decide how far down animating is worthwhile.
				maxDisplayedElement = Math.max(maxDisplayedElement, last-first);
				// We change the status of the item.
				EICollapsibleListItem collapsibleListItem = (EICollapsibleListItem) listItem;
				// The state flips before the animation is chosen, so isCollapsed() below reflects
				// the new state.
				collapsibleListItem.setCollapsed(!collapsibleListItem.isCollapsed());
				// We retreive the list of items of the adapter.
				ArrayList<EIListItem> items = getListAdapter().getItems();
				if (collapsibleListItem.isCollapsed()) {
					// If the item is collapsed, we remove its sub-elements.
					collapsibleItemAnimating = true;
					animateListItemsDeletion(collapsibleListItem.getItems(), items);
				} else {
					// If the item is expanded, we add its sub-elements
					collapsibleItemAnimating = true;
					animateListItemsAddition(items, collapsibleListItem);
				}
			}
		}
	}

	/**
	 * This method is called when user do a long click on a list item
	 * 
	 * @param listItem the list item long clicked
	 */
	protected void listItemWasLongClicked(EIListItem listItem) {

	}

	/**
	 * This method will be called when user do a long click on a list item.
	 * 
	 * @param representedObject the represented object
	 */
	protected void itemWasLongClicked(Object representedObject) {

	}

	@Override
	public boolean useStickySections() {
		return false;
	}
	
	public Drawable getBackgroundForStickySection(){
		return null;
	}

	/**
	 * The class of the filter used by the list adapter.
	 * 
	 * @return The class of the filter. The default is {@link EIContainsFilter}.
	 */
	@Override
	public Class<?> getFilterClass() {
		return EIContainsFilter.class;
	}

	public View getEmptyView() {

		return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
	}

	public Drawable getDivider() {
		return null;
	}

	@Override
	public Drawable getDisclosureIcon() {
		return null;
	}

    @Override
    public View getStickyHeaderView() { return stickyHeaderView; }

	public int getListLayout() {
		return R.layout.lisa_list_layout;
	}

	@Override
	public void setStickyHeaderView(View newStickyHeaderView) {
		boolean futureDummyFlag = dummyStickyHeader;

		// The header is swapped in the layout only when both old and new views exist, differ, and
		// the fragment view is created.
		if (getStickyHeaderView() != null && getStickyHeaderView() != newStickyHeaderView && newStickyHeaderView != null
				&& getView() != null) {
			Log.w(" replacing view");
			LayoutTools.replaceView((ViewGroup) getView(), getStickyHeaderView(), newStickyHeaderView, getStickyHeaderView().getLayoutParams());
			stickyHeaderView = newStickyHeaderView;
		}
		dummyStickyHeader = futureDummyFlag;
		if (getListView() instanceof EIListView) {
			EIListView listView = (EIListView) getListView();
			
			// Measuring is skipped when the list already holds this header view, so it is measured
			// only once per view.
			if (newStickyHeaderView != null && listView.getStickyHeaderView() != stickyHeaderView) {
				// Here we can do it only if this sticky view has not been calculated.
				if (getEIActivity() != null) {
					Log.w(" calculating view");

					// Now let's precompute stickyview.measure position.
		            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
	                        LayoutTools.getScreenWidthInPixel(getEIResources()), View.MeasureSpec.EXACTLY);
		            // The width is fixed to the screen width and the height is left free, so the
		            // header takes its natural height before it is drawn into a cached bitmap.
		            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		            stickyHeaderView.measure(widthMeasureSpec, heightMeasureSpec);
		            stickyHeaderView.layout(0, 0, stickyHeaderView.getMeasuredWidth(), stickyHeaderView.getMeasuredHeight());
			
					// The list draws the header from its drawing cache, which needs a measured and
					// laid-out view.
					stickyHeaderView.setDrawingCacheEnabled(true);
					listView.setStickyHeaderView(stickyHeaderView);
				}
			} else if (newStickyHeaderView == null) {
				listView.setStickyHeaderView(null);
			}
		}
	}

	@Override
	public void setStickyHeaderViewOffset(int offsetInPixels) {
		if (getListView() instanceof EIListView) {
			EIListView listView = (EIListView) getListView();
			listView.setStickyHeaderBitmapTopOffset(offsetInPixels);
		}
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {

		View v = inflater.inflate(getListLayout(), container, false);
		listView = (ListView) v.findViewById(android.R.id.list);
        // Subclasses may configure the list before and after the adapter is attached through these
        // two hooks.
        onAdapterWillBeSet();
		listView.setAdapter(getListAdapter());
        onAdapterSet();
		// Fast scroll is turned on only when the adapter can supply sections.
		if (getListAdapter() instanceof SectionIndexer) {
			listView.setFastScrollEnabled(true);
		}
		if (getDivider() != null) {
			getListView().setDivider(getDivider());
		}

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        restoreInstanceState(savedInstanceState);
		setHasOptionsMenu(willContributeToActionBar());
	}

    /**
     * Called just before the adapter will be set to the ListView.
     * Everything is good to be configured by the subclass at that point.
     */
    public void onAdapterWillBeSet() {

    }

    /**
     * Called just after the adapter was set to the ListView.
     * Everything is good to be configured by the subclass at that point.
     */
    public void onAdapterSet() {

    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		stickyHeaderView = getView().findViewById(R.id.header_v);
		if (getListView() instanceof EIListView) {
			((EIListView) getListView()).setFragment(this);
		}
		getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        // The adapter is also the scroll listener, so it sees scroll events for sticky sections
        // and pagination.
        getListView().setOnScrollListener(getListAdapter());
		View emptyView = getEmptyView(); 
		if (emptyView != null) {
			getListView().setEmptyView(emptyView);
			// The empty view may already be in the layout. In that case addView throws, and the
			// exception only means there is nothing to add.
			try {
                ((ViewGroup) getListView().getParent()).addView(emptyView);
			} catch (Exception e) {
				Log.v("Child list emptyView already has a parent, no need to add it manually.");
			}
		}
		
		// The parent is called last, after the list's listeners and empty view are in place.
		super.onActivityCreated(savedInstanceState);
		
	}

    @Override
    public void onResume() {
        super.onResume();
		// Sticky section state is reset on each resume, since the visible rows may have changed
		// while paused.
		getListAdapter().resetStickySection();
    }

    public EIListAdapter getListAdapter() {
		// The adapter is created lazily on first access from getItems(), so subclasses must be
		// ready to supply items before onCreateMainView sets the adapter.
		if (adapter == null) {
            adapter = new EIListAdapter(getItems(), this);
            onItemsSet(adapter.getItems());
		}

		return adapter;
	}

    public ArrayList<? extends EIListItem> getItems() {

        return new ArrayList<EIListItem>();
    }

	public void addItems(ArrayList<? extends EIListItem> itemsToAdd) {
		try {
            EIListAdapter adapter = getListAdapter();
            adapter.addItems(itemsToAdd);
            onItemsSet(getListAdapter().getItems());
		} catch (Exception e) {
			Log.e("Unable to add items.");
		}
	}

	public void clearItems() {
		try {
            EIListAdapter adapter = getListAdapter();
            adapter.clearItems();
            onItemsSet(getListAdapter().getItems());
		} catch (Exception e) {
			Log.e("Unable to add items.");
		}
	}

	/**
	 * Add an item to the list.
	 * @param itemToAdd the item to add to the list
	 */
	public void addItem(EIListItem itemToAdd) {
		try {
            EIListAdapter adapter = getListAdapter();
            adapter.addItem(itemToAdd);
            onItemsSet(getListAdapter().getItems());
		} catch (Exception e) {
			Log.e("Unable to add items.");
		}
	}

	/**
	 * Remove the given item from the list
	 * @param itemToRemove the item to remove
	 */
	public void removeItem(EIListItem itemToRemove){
		try {
            EIListAdapter adapter = getListAdapter();
            adapter.removeItem(itemToRemove);
            onItemsSet(getListAdapter().getItems());
		} catch (Exception e) {
			Log.e("Unable to remove items.");
		}
	}

    /**
     * Set the new list of items.
     *
     * @param itemsToReplace the new items.
     */
    public void replaceItems(ArrayList<EIListItem> itemsToReplace) {
        // A null list empties the adapter and also resets the filter's items, so a later filter
        // pass does not bring old items back.
        if (itemsToReplace == null) {
            clearItems();
            adapter.getFilter().setItems(new ArrayList<EIListItem>());
        } else {
            try {
                EIListAdapter adapter = getListAdapter();
                adapter.setItems(itemsToReplace);
                onItemsSet(getListAdapter().getItems());
            } catch (Exception e) {
                Log.e("Unable to replace items: "+e.getMessage());
            }
        }
	}

	public void notifyDataSetChanged() {
        getListAdapter().notifyDataSetChanged();
    }

	/**
	 * Set the adapter to error mode.
	 * 
	 * @param message
	 *            The error message.
	 */
	public void setPaginationOnErrorMode(String message) {
        getListAdapter().setPaginationOnErrorMode(message);
        getListAdapter().notifyDataSetChanged();
	}

	/**
	 * Set the adapter can go back to previous state.
	 */
	public void restorePagination() {
        getListAdapter().restorePagination();
        getListAdapter().notifyDataSetChanged();
	}

    public void setEIListListener(EIListListener eiListListener) {
        getListAdapter().setListener(eiListListener);
    }

    public void setEiCheckboxListener(EICheckboxListener listener) {
        getListAdapter().setEiCheckboxListener(listener);
    }

    public void setEiSeekbarListener(EISeekbarListener listener) {
        getListAdapter().setEiSeekbarListener(listener);
    }

    protected void onItemsSet(ArrayList<EIListItem> items) {
    }

    /**
	 * Called when an item is clicked.<br />
	 * If the item is a header or footer, {@link #onHeaderOrFooterClick(AdapterView, View, int)} is called.<br />
	 * If the item is expandable, it is expanded or collapsed.<br />
	 * Else it call the method {@link #itemWasSelected(Object)}.
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header and footer rows are not list items, so they go to their own callback before any
		// cast.
		if (adapterView.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			onHeaderOrFooterClick(adapterView, view, position);

		} else {
			EIListItem listItem = (EIListItem) adapterView.getItemAtPosition(position);
			if (listItem == null) {
				Log.e("onItemClick(position:"+position+") : item null");
				return;
			}
            if (listItem instanceof EIExpandableListItem && listView instanceof EIExpandingListView) {
                EIExpandableListItem viewObject = (EIExpandableListItem) listItem;
                if (!viewObject.isExpanded()) {
                    // Finds the on-screen row of the item expanded last, if it is still among the
                    // list's children.
                    View expandedView = findViewByRepresentedObject(adapterView, lastExpandedItem != null ? lastExpandedItem.getRepresentedObject() : null);
                    // When the adapter collapses before expanding and the previous row is visible
                    // and still expanded, the collapse and the new expand are done together
                    // through collapseView(expandedView, view).
                    if (getListAdapter().shouldCollapseBeforeExpand() && expandedView != null && expandedView.isShown() && lastExpandedItem.isExpanded()) {
                        lastExpandedItem = viewObject;
                        getListAdapter().setUniqueExpandedItem(viewObject);
                        ((EIExpandingListView) listView).collapseView(expandedView, view);
                    } else {
                        lastExpandedItem = viewObject;
                        getListAdapter().setUniqueExpandedItem(viewObject);
                        ((EIExpandingListView) listView).expandView(view);
                    }
                } else {
                    // Only clears the unique expanded item when the collapsed row is the one
                    // recorded; other expanded rows just collapse.
                    if (lastExpandedItem == viewObject) {
                        lastExpandedItem = null;
                        getListAdapter().setUniqueExpandedItem(null);
                    }
                    ((EIExpandingListView) listView).collapseView(view);
                }
            } else {
                itemWasSelected(listItem.getRepresentedObject());
                listItemWasSelected(listItem);
            }
		}
	}

	/**
	 * Called when a header or footer is clicked.<br />
	 * Use this method to detect which outlet was selected.<br />
	 * You should override this method to manage your footer or header interactions.
	 * 
	 * @param adapterView
	 * @param view
	 * @param position
	 */
	public void onHeaderOrFooterClick(AdapterView<?> adapterView, View view, int position) {
	}

    /**
     * Find a view by represented object.
     * Check if the represented object of the available views contained in the listView of this fragment.
     *
     * @param adapterView the adapter view containing the represented object view..
     * @param representedObject the object that the view contained represents.
     * @return the view if found or null otherwise.
     */
    private View findViewByRepresentedObject(AdapterView<?> adapterView, Object representedObject) {
        View viewFound = null;
        if (representedObject != null) {
            // Only rows currently attached to the list are checked, so an item that has scrolled
            // off screen yields null.
            for (int i = 0; i < adapterView.getChildCount(); i++) {
                View currentView = adapterView.getChildAt(i);
                if (currentView instanceof EITableCellView &&
                        representedObject.equals(((EITableCellView) currentView).getCurrentObject())) {
                    viewFound = currentView;
                    break;
                }
            }
        }

        return viewFound;
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean isLongClickable = false;
		// Header and footer long clicks always count as handled.
		if (adapterView.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			isLongClickable = true;
			onHeaderOrFooterLongClick(adapterView, view, position);

		} else {
			EIListItem listItem = (EIListItem) adapterView.getItemAtPosition(position);
			if (listItem == null) {
				Log.e("onItemLongClick(position:"+position+") : item null");
				return isLongClickable;
			}
			// The long click is consumed only when the item allows it; otherwise the framework may
			// treat it as a normal click.
			if (listItem.isLongClickable()) {
				isLongClickable = true;
				itemWasLongClicked(listItem.getRepresentedObject());
				listItemWasLongClicked(listItem);
			}
		}
		return isLongClickable;
	}

	/**
	 * Called when a header or footer is long clicked.<br />
	 * Use this method to detect which outlet was selected.<br />
	 * You should override this method to manage your footer or header interactions.
	 * 
	 * @param adapterView
	 * @param view
	 * @param position
	 */
	public void onHeaderOrFooterLongClick(AdapterView<?> adapterView, View view, int position) {
	}

	/**
	 * Sets the {@link AbsListView.OnScrollListener} on the list adapter.
	 * 
	 * @param onScrollListener The new scroll listener to use.
	 * @return true if the listener was set.
	 */
	public boolean setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		boolean returnBool = false;
		// Scroll events reach the adapter, which the list already uses as its scroll listener, so
		// the listener is stored there rather than on the list.
		if (getListAdapter() != null) {
            getListAdapter().setOnScrollListener(onScrollListener);
			returnBool = true;
		}

		return returnBool;
	}

	/**
	 * Animation method for remove an object from the collapsible item.
	 * Animates the visible items to remove and translates the visible items below them,
	 * then removes the items from the list.
	 *
	 * @param items the items may be removed in this call.
	 * @param allItems all the items in the adapter.
	 */
	private void animateListItemsDeletion(ArrayList<EIListItem> items, ArrayList<EIListItem> allItems) {
		int first = getListView().getFirstVisiblePosition();
    	int last = getListView().getLastVisiblePosition();
		int totalItemsRemovedHeight = 0;
		boolean itemFound = false;
		belowItemFound = false;
    	for(int i = first; i <= last; i++) {
			boolean lastItemFound = true;
			for (EIListItem item : items) {
				// Compares each visible position, header rows included, against every item to
				// remove, using equals.
				if (item.equals(getListView().getItemAtPosition(i))) {
					itemFound = true;
					lastItemFound = false;
					// Arms the single removal that runs after the animations.
					needRefreshAfterAnimation = true;
					AnimatorSet set = new AnimatorSet();
					View v = getListView().getChildAt(i - first);
					// The heights of removed rows add up to the distance the first row below must
					// slide.
					totalItemsRemovedHeight += v.getHeight();
					ArrayList<Animator> animators = new ArrayList<Animator>();
					ArrayList<ObjectAnimator> objectAnimators = getCollapsibleItemsDisparitionAnimation(item);
					if (objectAnimators != null) {
						for (ObjectAnimator objectAnimator : objectAnimators) {
							objectAnimator.setTarget(v);
							animators.add(objectAnimator);
						}
					}
					set.playTogether(animators);
					set.start();
					set.setInterpolator(new DecelerateInterpolator());
					set.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}
						@Override
						public void onAnimationRepeat(Animator animation) {

						}
						@Override
						public void onAnimationEnd(Animator animation) {
							// The sub-item fade is finished here, so its animators are reversed
							// with zero duration and zero delay to snap the recycled row back to
							// full alpha and scale at once. Removal runs here only when no row
							// below was found; otherwise the translation set below removes the
							// items.
							for (Animator animation1 : set.getChildAnimations()) {
								ObjectAnimator objectAnimator = (ObjectAnimator) animation1;
								animation1.setDuration(0);
								animation1.setStartDelay(0);
								objectAnimator.reverse();
							}
							if (!belowItemFound) {
								removeItemsAfterAnimation(items, allItems);
							}
						}
						@Override
						public void onAnimationCancel(Animator animation) {
							for (Animator animation1 : set.getChildAnimations()) {
								ObjectAnimator objectAnimator = (ObjectAnimator) animation1;
								animation1.setDuration(0);
								animation1.setStartDelay(0);
								objectAnimator.reverse();
							}
							if (!belowItemFound) {
								removeItemsAfterAnimation(items, allItems);
							}
						}
					});
				}
			}
			// This row is the first visible one after a run of removed rows (itemFound is set and
			// this row matched none of the items). It slides up by the summed height of the
			// removed rows, for example two 60 px rows give a -120 px translationY.
			if (itemFound && lastItemFound) {
				// Marks that the translation animation below owns the removal, so the fade
				// listeners above skip it.
				belowItemFound = true;
				AnimatorSet set = new AnimatorSet();

				View v = getListView().getChildAt(i - first);

				set.playTogether(ObjectAnimator.ofFloat(v, "translationY", new float[] { 0f, -totalItemsRemovedHeight }));
				// The slide waits for the animation delay so the fade of the removed rows starts
				// first.
				set.setStartDelay(getCollapsibleItemsAnimationDelay());
				set.setInterpolator(new DecelerateInterpolator());
				set.setDuration(getCollapsibleItemsListExpansionDuration()).start();

				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}
					@Override
					public void onAnimationRepeat(Animator animation) {

					}
					@Override
					public void onAnimationEnd(Animator animation) {
						// Removal comes before the reverse so the adapter holds its new items when
						// the row's translation snaps back to zero.
						removeItemsAfterAnimation(items, allItems);
						for (Animator animation1 : set.getChildAnimations()) {
							ObjectAnimator objectAnimator = (ObjectAnimator) animation1;
							animation1.setDuration(0);
							objectAnimator.reverse();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						removeItemsAfterAnimation(items, allItems);
						for (Animator animation1 : set.getChildAnimations()) {
							ObjectAnimator objectAnimator = (ObjectAnimator) animation1;
							animation1.setDuration(0);
							objectAnimator.reverse();
						}
					}
				});
			}
    	}
		// None of the items were on screen, so nothing animates and the removal runs at once.
		if (!itemFound) {
			needRefreshAfterAnimation = true;
			removeItemsAfterAnimation(items, allItems);
		}
	}

	/**
	 * Delete the given element in the list.
	 *
	 * @param items the items to delete.
	 * @param allItems the items that the adapter have.
	 */
	private void removeItemsAfterAnimation(ArrayList<EIListItem> items, ArrayList<EIListItem> allItems) {
		// Several listeners can reach this method for one collapse. The flag lets only the first
		// call change the list, and clearing collapsibleItemAnimating there lets the next
		// collapsible click go through.
		if (needRefreshAfterAnimation) {
			needRefreshAfterAnimation = false;
			// Removes the sub-items from the adapter's own list, then hands that same list back
			// through replaceItems so onItemsSet runs.
			allItems.removeAll(items);
			this.replaceItems(allItems);
			collapsibleItemAnimating = false;
		}
	}

	/**
	 * Animation method for add an object to the list.
	 * Inserts the sub-items after the expanded item, attaches their appearance animations
	 * and a translation animation to the visible items below, then replaces the items.
	 *
	 * @param allItems all the items of the adapter.
	 * @param listItem the item that is going to be expanded.
	 */
	private void animateListItemsAddition(ArrayList<EIListItem> allItems, EICollapsibleListItem listItem) {
		int currentIndex = 0;
    	// Get the sub-list for this item.
		ArrayList<EIListItem> items = listItem.getItems();
		ArrayList<EIListItem> finalItems = new ArrayList<EIListItem>();
		finalItems.addAll(allItems);
		float totalHeightAdded = 0;
		float totalHeightVisible = 0;
		boolean itemFound = false;
		boolean lastVisibleFound = false;
		boolean resetListenerAdded = false;
		for(EIListItem item : allItems) {
			totalHeightVisible+=item.getHeight();
			if (lastVisibleFound) {
				break;
			}
    		currentIndex++;
			// Matching uses the represented object, not identity. Items whose represented object
			// is null never match.
			if (item.getRepresentedObject() != null && item.getRepresentedObject().equals(listItem.getRepresentedObject())) {
				itemFound = true;
				// currentIndex has already been incremented, so the sub-items go in just after the
				// expanded item. For example, an item at index 2 gets its sub-items inserted from
				// index 3.
				finalItems.addAll(currentIndex, items);
    			long startDelay = 0;
    			ArrayList<ObjectAnimator> animators = getCollapsibleItemApparitionAnimation(item);
    			if (animators != null) {
    				item.getAdditionAnimation().addAll(animators);
    			}
    			for (EIListItem subListItem : items) {
    					// Sub-items are animated only while the expanded item's position from the
    					// first visible row stays under maxDisplayedElement. Past that, the rows
    					// would be off screen, so the loop stops and, through lastVisibleFound,
    					// the outer loop stops too.
    					if ((currentIndex - getListView().getFirstVisiblePosition()) >= maxDisplayedElement) {
							lastVisibleFound = true;
							break;
    					}
					if (!lastVisibleFound) {
						animators = getCollapsibleItemsApparitionAnimation(subListItem);
						if (animators != null) {
							for (ObjectAnimator tempAnim : animators) {
								// Each sub-item's animators start one step later than the previous
								// one. With the default 50 ms delay, the third sub-item begins
								// after 100 ms on top of its own delay.
								tempAnim.setStartDelay(tempAnim.getStartDelay() + startDelay);
								tempAnim.addListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										// The click guard is released when any sub-item animation
										// ends or is cancelled, not only the last one.
										collapsibleItemAnimating = false;
									}

									@Override
									public void onAnimationCancel(Animator animation) {
										collapsibleItemAnimating = false;
									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}
								});
								resetListenerAdded = true;
							}
							subListItem.getAdditionAnimation().addAll(animators);
							startDelay += getCollapsibleItemsAnimationDelay();
							// Only animated sub-items add to the height the rows below must cover.
							totalHeightAdded += subListItem.getHeight();
						}
					}
				}
				// Skips the translation branch, which applies only to rows after the expanded
				// item.
				continue;
			}
			if (itemFound) {
				// Rows below the expanded item get a translation only while they are within the
				// list height or within maxDisplayedElement of the first visible row. Everything
				// further down is left alone and the loop ends.
				if (totalHeightVisible < getListView().getHeight() || (currentIndex - getListView().getFirstVisiblePosition()) < maxDisplayedElement) {
					// Create a translation animation.
					ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationY", new float[] { -totalHeightAdded, 0f });
					item.getAdditionAnimation().add(animator);
					animator.setStartDelay(0);
					animator.setInterpolator(new DecelerateInterpolator());
					animator.setDuration(getCollapsibleItemsListExpansionDuration());
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Removed after one run so a recycled row does not replay the
							// translation on later binds.
							item.getAdditionAnimation().remove(animator);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							item.getAdditionAnimation().remove(animator);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
				} else {
					break;
				}
			}
		}

		// The new list includes the sub-items whether or not they were animated.
		this.replaceItems(finalItems);
		if (!resetListenerAdded) {
			collapsibleItemAnimating = false;
		}
	}

	protected ArrayList<ObjectAnimator> getCollapsibleItemApparitionAnimation(EIListItem item) {
		return null;
	}

	protected ArrayList<ObjectAnimator> getCollapsibleItemsDisparitionAnimation(EIListItem item) {
		ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		// These defaults have no target. The deletion code binds them to each row, and both finish
		// in 200 ms.
		animators.add(ObjectAnimator.ofFloat(null, "alpha", new float[] { 1f, 0.75f, 0.5f }).setDuration(200));
		animators.add(ObjectAnimator.ofFloat(null, "scaleY", new float[] { 1f, 0.75f, 0.25f, 0f }).setDuration(200));
		return animators;
	}

	protected ArrayList<ObjectAnimator> getCollapsibleItemsApparitionAnimation(EIListItem item) {
		ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		animators.add(ObjectAnimator.ofFloat(null, "alpha", new float[] { 0.5f, 0.75f, 1f }).setDuration(200));
		animators.add(ObjectAnimator.ofFloat(null, "scaleY", new float[] { 0f, 0.25f, 0.75f, 1f }).setDuration(200));
		return animators;
	}

	protected long getCollapsibleItemsAnimationDelay() {
		return 50;
	}

	protected long getCollapsibleItemsListExpansionDuration() {
		return 200;
	}

	protected long getCollapsibleDeletionTranslationDelay() {
		return 200;
	}

	public abstract void itemWasSelected(Object representedObject);
}
