package com.ei.controls.fragments.templates.listener;

import com.ei.menu.item.EISubmenuItem;

/**
 * Told which entry of a fragment's filter submenu was selected.
 */
public interface EIFragmentFilterListener
{
	void filterWasSelected(EISubmenuItem item);
}
