/*
 * Pairs a display title with an arbitrary object and bases equality and hashing on the title
 * alone, so two items with the same title match whatever objects they carry.
 */
package com.ei.menu.item;

public class EISubmenuItem
{
	private Object representedObject;
	private String title;

	public EISubmenuItem(String title, Object representedObject)
	{
		this.title = title;
		this.representedObject = representedObject;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Object getRepresentedObject()
	{
		return representedObject;
	}

	public void setRepresentedObject(Object representedObject)
	{
		this.representedObject = representedObject;
	}

	@Override
	public String toString()
	{
		return getTitle();
	}

	/**
	 * Hashes the title only, the one field that equals compares.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// EISubmenuItem even when the titles match.
		if(getClass() != obj.getClass())
			return false;
		EISubmenuItem other = (EISubmenuItem) obj;
		// Two null titles count as equal.
		if(title == null)
		{
			if(other.title != null)
				return false;
		}
		else if(!title.equals(other.title))
			return false;
		return true;
	}
}
