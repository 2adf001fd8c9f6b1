/*
 * Holds a titled, icon-tagged list of submenu items and merges new items into it without
 * duplicates, where a duplicate is an item equal under EISubmenuItem.equals, which compares titles
 * only.
 */
package com.ei.menu;

import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

public class EIFragmentFilter
{

	private       ArrayList<EISubmenuItem> submenuItems;
	private final String                   title;
	private final int                      iconResId;

	/**
	 * The given list is stored by reference, not copied, so changes made through either reference
	 * show up in both; a null list is allowed and is replaced with an empty one on the first
	 * addSubmenuItems call.
	 */
	public EIFragmentFilter(ArrayList<EISubmenuItem> submenuItems, String title, int iconResId)
	{
		this.submenuItems = new ArrayList<>();
		this.submenuItems = submenuItems;
		this.title = title;
		this.iconResId = iconResId;
	}

	public ArrayList<EISubmenuItem> getSubmenuItems()
	{
		return submenuItems;
	}

	public String getTitle()
	{
		return title;
	}

	public int getIconResId()
	{
		return iconResId;
	}

	public void addSubmenuItems(ArrayList<EISubmenuItem> itemsToAdd)
	{
		if(this.submenuItems == null)
		{
			this.submenuItems = new ArrayList<>();
		}

		// itemsToAdd must not be null. Items added earlier in this same loop already count as
		// present, so adding two items both titled "A" keeps only the first.
		for(EISubmenuItem item : itemsToAdd)
		{
			if(!isSubMenuAlreadyPresent(item))
			{
				this.submenuItems.add(item);
			}
		}
	}

	public void setSubmenuItems(ArrayList<EISubmenuItem> submenuItems)
	{
		this.submenuItems = submenuItems;
	}

	private boolean isSubMenuAlreadyPresent(EISubmenuItem itemToAdd)
	{
		boolean isAlreadyPresent = false;

		if(submenuItems != null)
		{
			for(EISubmenuItem item : this.submenuItems)
			{
				if(item.equals(itemToAdd))
				{
					isAlreadyPresent = true;
					break;
				}
			}
		}

		return isAlreadyPresent;
	}
}
