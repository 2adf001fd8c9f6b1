/*
 * Holds the link that a web view section loads, and checks it during grammar validation. A missing
 * link adds an error and fails the check; otherwise the result comes from the link's own check.
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spid source object
 *
 */
public class SpidSource implements Serializable, SpidGrammarChecker{

	//Url to load in a web view section
	private SpidLink link;


	public SpidSource() {
		super();
	}

	/**
	 * Gets source link
	 *
	 * @return
	 */
	public SpidLink getLink() {
		return link;
	}

	/**
	 * Sets source link.
	 *
	 * @param link
	 */
	public void setLink(SpidLink link) {
		this.link = link;
	}

	@Override
	public String getSpidDescription() {
		return "Item: source";
	}

	@Override
	public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors, final ArrayList<SpidDebugWarning> warnings,
									 final String position) {
		boolean isValid;
		if (getLink() == null) {
			errors.add(new SpidDebugError("Missing source link", this, position));
			isValid = false;
		} else {
			// Appending "/link" makes the link's messages name its nested path, e.g. a view's
			// "…/source" position becomes "…/source/link".
			isValid = getLink().checkSpidValidity(errors, warnings, position + "/link");
		}

		return isValid;
	}
}
