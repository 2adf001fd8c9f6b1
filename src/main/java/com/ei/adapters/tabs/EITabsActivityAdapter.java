package com.ei.adapters.tabs;

import android.support.v4.app.Fragment;

import com.ei.adapters.EIPagerAdapter;
import com.ei.adapters.items.TabItem;
import com.ei.controls.activities.EIActivity;

import java.util.ArrayList;

/**
 * An EI pager adapter using a list of {@link TabItem} provided by a {@link EIActivity}.
 */
public class EITabsActivityAdapter extends EIPagerAdapter {

	/** The list of tabs. */
	protected final ArrayList<TabItem> tabs;
	/** The containing activity. */
	protected final EIActivity activity;

	/**
	 * Instantiates a new EI tabs activity adapter.
	 *
	 * @param activity the activity
	 */
	public EITabsActivityAdapter(final EIActivity activity) {
		// The base adapter is bound to the activity's support fragment manager, so the fragments
		// live in that activity.
		super(activity.getSupportFragmentManager());
		tabs = new ArrayList<TabItem>();
		this.activity = activity;
		// The provider reads the same tab list, so its count and titles follow addTab and
		// removeAllTabs.
		setPagerProvider(new EITabsActivityProvider());
	}

	/**
	 * Gets the tabs.
	 *
	 * @return the tabs
	 */
	public ArrayList<TabItem> getTabs() {
		return tabs;
	}

	/**
	 * Adds a tab.
	 *
	 * @param item the item to add.
	 */
	public void addTab(final TabItem item) {
		tabs.add(item);
		// The tab is linked back to this adapter before the pager is notified.
		item.setAdapter(this);
		notifyDataSetChanged();
	}

	/**
	 * Removes all tabs.
	 */
	public void removeAllTabs() {
		tabs.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(final int position) {
		final TabItem item = tabs.get(position);
		if (item.getFragment() == null) {
			// Each tab's fragment is built by the provider once and cached on the item, so
			// repeated calls return the same instance until the data set changes.
			item.setFragment(super.getItem(position));
		}
		return item.getFragment();
	}

	@Override
	public void notifyDataSetChanged() {
		for (final TabItem item : getTabs()) {
			// Cached fragments are cleared first, so the next getItem builds fresh ones from the
			// current tab list.
			item.setFragment(null);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * The EI pager provider getting fragments from the list of {@link TabItem}
	 * provided by an {@link EIActivity}.
	 */
	private class EITabsActivityProvider implements EIPagerProvider {

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getFragment(final int position) {
			// Each call creates a new instance from the tab's class name and arguments; caching
			// happens in getItem.
			return Fragment.instantiate(activity, tabs.get(position).getClassName(), tabs.get(position)
					.getFragmentArguments());
		}

		@Override
		public String getTitle(final int position) {
			return getTabs().get(position).getTabTitle();
		}
	}
}
