/*
 * List fragment template whose items can be checked. It supplies an
 * EICheckableRecyclerViewAdapter, toggles one row or all rows on click, and after every click or
 * change to the item list decides whether selection mode should start, stop or update. Subclasses
 * react through the empty startSelectionMode, stopSelectionMode and updateSelectionMode hooks, and
 * read the selection through the checked-items helpers.
 */
package com.ei.controls.fragments.templates;

import com.ei.adapters.EICheckableRecyclerViewAdapter;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

public abstract class EICheckableListFragmentTemplate extends EIRecyclerFragmentTemplate
{
	private boolean selectionModeOn;

	//	Override methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public EIRecyclerViewAdapter getRecyclerAdapter()
	{
		// The adapter is created lazily and then reused. The cast in
		// getCheckableRecyclerViewAdapter relies on the adapter having been built here.
		if (adapter == null)
		{
			adapter = new EICheckableRecyclerViewAdapter(this);
			adapter.setHasStableIds(hasStableIds());
		}

		return adapter;
	}

	@Override
	public void onItemClickInternal(Object representedObject, EIRecyclerViewHolder vh, RecyclerItem data)
	{
		// A select-all row toggles every item; any other row toggles only itself, at its current
		// adapter position.
		if (data.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL)
			getCheckableRecyclerViewAdapter().toggleAll(data);
		else
			getCheckableRecyclerViewAdapter().toggleSelection(data, vh.getAdapterPosition());

		manageSelectionMode();
	}

	@Override
	public void replaceItems(ArrayList<RecyclerItem> items)
	{
		super.replaceItems(items);
		// Every list change re-runs the check, so clearing or removing the last checked item ends
		// selection mode.
		manageSelectionMode();
	}

	@Override
	public void addItem(RecyclerItem item)
	{
		super.addItem(item);
		manageSelectionMode();
	}

	@Override
	public void addItems(ArrayList<RecyclerItem> items)
	{
		super.addItems(items);
		manageSelectionMode();
	}

	@Override
	public void removeItem(RecyclerItem item)
	{
		super.removeItem(item);
		manageSelectionMode();
	}

	@Override
	public void clearItems()
	{
		super.clearItems();
		manageSelectionMode();
	}

	//	Internal methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void manageSelectionMode()
	{
		// pas actif, je commence à avoir des éléments cochés => je commence la sélection
		if (!selectionModeOn && getCheckedItemsCount() > 0)
		{
			// Exactly one hook runs per call. For example, mode off with 2 items checked calls
			// start; mode on with 0 checked calls stop; every other case, including mode off with
			// 0 checked, calls update.
			selectionModeOn = true;
			startSelectionMode();
		}
		else if (selectionModeOn && getCheckedItemsCount() == 0)
		{
			selectionModeOn = false;
			stopSelectionMode();
		}
		else
			updateSelectionMode();
	}

	protected boolean isInSelectionMode()
	{
		return selectionModeOn;
	}

	protected void startSelectionMode()
	{
	}

	protected void stopSelectionMode()
	{
	}

	protected void updateSelectionMode()
	{
	}

	private EICheckableRecyclerViewAdapter getCheckableRecyclerViewAdapter()
	{
		// Goes through getRecyclerAdapter, so the adapter is created on first use before the cast.
		return (EICheckableRecyclerViewAdapter) getRecyclerAdapter();
	}

	protected int getCheckedItemsCount()
	{
		return getCheckableRecyclerViewAdapter().getCheckedItemsCount();
	}

	protected ArrayList<RecyclerItem> getCheckedItems()
	{
		return getCheckableRecyclerViewAdapter().getCheckedItems();
	}
}
