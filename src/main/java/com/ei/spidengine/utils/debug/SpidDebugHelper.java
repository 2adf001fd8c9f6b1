package com.ei.spidengine.utils.debug;

import com.ei.EIApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * Class with helper function to debug Spid.
 * Its function can be used to manually control the validity of a SpidView (from the xml) (static call)
 * or check if an android layout is available or not (mainly to check if a ListView or GridView template layout is available).
 */
public class SpidDebugHelper
{
	/**
	 * Static function to check a Spid validity.
	 * @param spidView the spidView to check
	 * @param output logs of the analyse
	 * @return the result of the analyse (true if the spid can be used, false otherwise)
	 */
	public static boolean analyseSpidView(SpidView spidView, StringBuilder output)
	{
		ArrayList<SpidDebugError> errors = new ArrayList<SpidDebugError>();
		ArrayList<SpidDebugWarning> warnings = new ArrayList<SpidDebugWarning>();
		// The empty string is the root position passed to the recursive check; nested items build
		// their own positions from it.
		boolean isValid = spidView.checkSpidValidity(errors, warnings, "");
		if (warnings.size() > 0 || errors.size() > 0)
		{
			output.append(errors.size() + " errors and " + warnings.size() + " warnings found");
			output.append("\n");

			/* error check */
			if (errors.size() > 0)
			{
				output.append("Errors :\n");
			}
			SpidGrammarChecker checkedItem = null;
			for (SpidDebugError error : errors)
			{
				// The item header is printed only when the checked item changes, so errors for one
				// item are grouped only if the checker added them one after another.
				if (!error.getCheckedItem().equals(checkedItem))
				{
					checkedItem = error.getCheckedItem();
					// The first comparison is against null, so the first entry always prints its
					// header.
					output.append(error.getPosition() + "\n" + checkedItem.getSpidDescription() + "\n");
				}
				output.append(error.getName() + "\n*****************\n");
			}
			/* warning check */
			if (warnings.size() > 0)
			{
				// This header has no trailing newline, so the first warning position follows it on
				// the same line.
				output.append("Warnings :");
			}
			checkedItem = null;
			for (SpidDebugWarning warning : warnings)
			{
				if (!warning.getCheckedItem().equals(checkedItem))
				{
					checkedItem = warning.getCheckedItem();
					output.append(warning.getPosition() + "\n" + checkedItem.getSpidDescription() + "\n");
				}
				output.append(warning.getName() + "\n*****************\n");
			}
		}
		return isValid;
	}

	/**
	 * Static function to check if a given layout is available.
	 * Can be used to ensure the layout for the ListView or the GridView is available.
	 * @param layoutName layout name to check
	 * @return if the layout is found
	 */
	public static boolean isLayoutAvailable(String layoutName)
	{
		// A layout id of 0 means the resource lookup failed to find a layout with that name.
		return (ResourcesUtils.getLayout(EIApplication.getResourcesContext(), layoutName) != 0);
	}
}
