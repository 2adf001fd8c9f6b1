package com.ei.spidengine.utils.debug;

/**
 * Class for errors
 */
public class SpidDebugError extends SpidDebugInfo
{
	/**
	 * Ctor
	 * @param name name of the error
	 * @param checkedItem item reference
	 * @param position item position
	 */
	public SpidDebugError(String name, SpidGrammarChecker checkedItem, String position)
	{
		// All state is kept by SpidDebugInfo; this type only marks the entry as an error so
		// callers can collect it apart from warnings.
		super(name, checkedItem, position);
	}
}
