package com.ei.spidengine.utils.debug;

import java.util.ArrayList;

/**
 * Implemented by every Spid object that checks its own grammar.
 */
public interface SpidGrammarChecker
{
	/**
	 * Checks this object and the objects it holds.
	 * @param errors list the errors found are added to
	 * @param warnings list the warnings found are added to
	 * @param position position of this object in the checked tree
	 * @return true if the object can be used
	 */
	boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position);

	/**
	 * @return a readable description of this object for the debug output
	 */
	String getSpidDescription();
}
