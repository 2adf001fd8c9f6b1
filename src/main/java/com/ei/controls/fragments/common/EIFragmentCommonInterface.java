package com.ei.controls.fragments.common;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * Action bar contract shared by EIFragment, its templates and EIFragmentCommonImpl.
 */
public interface EIFragmentCommonInterface
{
	EIActivity getEIActivity();

	/**
	 * @return the menu resource inflated in the action bar, or EIActivity.NO_MENU
	 */
	int getActionBarMenuId();

	boolean willContributeToActionBar();

	void addFilter(String filterTitle, int iconResId, ArrayList<EISubmenuItem> items, boolean merge, EIFragmentFilterListener listener);
}
