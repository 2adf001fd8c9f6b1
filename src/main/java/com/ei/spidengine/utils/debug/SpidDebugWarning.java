package com.ei.spidengine.utils.debug;

/**
 * Class for warnings.
 */
public class SpidDebugWarning extends SpidDebugInfo
{
	/**
	 * Ctor.
	 * @param name name of the warning
	 * @param checkedItem item reference
	 * @param position item position
	 */
	public SpidDebugWarning(String name, SpidGrammarChecker checkedItem, String position)
	{
		// Same shape as SpidDebugError; the subtype alone decides which list the checker puts it
		// in.
		super(name, checkedItem, position);
	}
}
