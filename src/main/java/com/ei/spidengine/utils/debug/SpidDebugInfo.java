package com.ei.spidengine.utils.debug;

/**
 * Base class for errors and warnings found by the grammar check.
 */
public abstract class SpidDebugInfo
{
	private final String name;
	private final SpidGrammarChecker checkedItem;
	private final String position;

	/**
	 * Ctor
	 * @param name name of the problem
	 * @param checkedItem item reference
	 * @param position item position
	 */
	public SpidDebugInfo(String name, SpidGrammarChecker checkedItem, String position)
	{
		this.name = name;
		this.checkedItem = checkedItem;
		this.position = position;
	}

	public String getName()
	{
		return name;
	}

	public SpidGrammarChecker getCheckedItem()
	{
		return checkedItem;
	}

	public String getPosition()
	{
		return position;
	}
}
