/*
 * Holds the options-menu and filter-submenu logic that a fragment delegates to.
 * onCreateOptionsMenu inflates the fragment's own action bar menu, removes items whose id repeats,
 * and appends a submenu built from the current filter. onOptionsItemSelected maps a tap on that
 * submenu back to its EISubmenuItem and hands it to the stored listener. addFilter creates or
 * updates the filter state, then asks the activity to invalidate its options menu so the menu is
 * rebuilt with the new items.
 */
package com.ei.controls.fragments.common;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.EIFragmentFilter;
import com.ei.menu.item.EISubmenuItem;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EIFragmentCommonImpl implements EIFragmentCommonInterface
{
	private final Fragment fragment;

	private EIFragmentFilter filter;
	private EIFragmentFilterListener filterListener;

	public EIFragmentCommonImpl(Fragment fragment)
	{
		this.fragment						= fragment;
	}

	public EIFragmentFilterListener getFilterListener()
	{
		return filterListener;
	}

	@Override
	public EIActivity getEIActivity()
	{
		return (EIActivity) fragment.getActivity();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The wrapped fragment must be an EIFragment, or this cast throws ClassCastException. The
		// menu id comes from that fragment, not from this class's own getActionBarMenuId, which
		// always returns NO_MENU.
		int menuId = ((EIFragment) fragment).getActionBarMenuId();
		if (menuId != EIActivity.NO_MENU)
		{
			inflater.inflate(menuId, menu);
		}

		Log.d("Inflating AB");
		ArrayList<Integer> menuIds = new ArrayList<Integer>();
		ArrayList<Integer> menuIdsToRemove = new ArrayList<Integer>();
		// An id seen a second time is queued for removal. For example, items with ids 5, 7, 5
		// leave 5 in the removal list once.
		for (int i = 0; i < menu.size(); ++i)
		{
			MenuItem mi = menu.getItem(i);
			Integer id = mi.getItemId();

			if (menuIds.contains(id))
			{
				Log.d("Found duplicate id in AB : " + id);
				menuIdsToRemove.add(id);
			}
			else
				menuIds.add(id);
		}
		// Removal happens only after the scan, so the indices used by menu.getItem(i) stay stable
		// while iterating.
		for (Integer id : menuIdsToRemove)
		{
			Log.d("Removing from AB id : " + id);
			menu.removeItem(id);
		}

		// add the filter submenu
		if (filter != null)
		{
			SubMenu sub = menu.addSubMenu(Menu.NONE, Menu.NONE, 1, filter.getTitle() == null ? "" : filter.getTitle());
			Log.d("titre " + (filter.getTitle() == null ? "" : filter.getTitle()));

			if (filter.getTitle() != null)
			{
				sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			else
			{
				sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			// Submenu item ids are the positions 0, 1, 2… in getSubmenuItems, and
			// onOptionsItemSelected relies on this numbering.
			int i = 0;
			for (EISubmenuItem m : filter.getSubmenuItems())
			{
				sub.add(Menu.NONE, i, Menu.NONE, m.getTitle());
				++i;
			}
			if (filter.getIconResId() != -1)
				sub.getItem().setIcon(filter.getIconResId());
		}
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (filter != null)
		{
			int i = 0;
			for (EISubmenuItem m : filter.getSubmenuItems())
			{
				// A match needs both the position id and the title, since ids such as 0 or 1 can
				// also belong to other menu items. The method returns true even when no listener
				// is set.
				if (item.getItemId() == i && item.getTitle().equals(m.getTitle()))
				{
					if (filterListener != null)
						filterListener.filterWasSelected(m);

					return true;
				}
				++i;
			}
		}

		return false;
	}

	@Override
	public int getActionBarMenuId()
	{
		return EIActivity.NO_MENU;
	}

	@Override
	public boolean willContributeToActionBar()
	{
		return true;
	}

	@Override
	public void addFilter(String filterTitle, int iconResId, ArrayList<EISubmenuItem> items, boolean merge, final EIFragmentFilterListener filterListener)
	{
		// Title and icon are taken only when the filter is first created; later calls change only
		// the items, either appending to them (merge) or replacing them.
		if (filter == null)
			filter = new EIFragmentFilter(items, filterTitle, iconResId);
		else
		{
			if (merge)
			{
				filter.addSubmenuItems(items);
			}
			else
				filter.setSubmenuItems(items);
		}
		// Replaces any earlier listener, even when merging.
		this.filterListener = filterListener;

		fragment.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Rechecked when the Runnable runs, since the activity may be gone by then.
				if (fragment != null && fragment.getActivity() != null)
					fragment.getActivity().invalidateOptionsMenu();
			}
		});
	}
}
