package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spid action object
 *
 */
public class SpidAction implements Serializable, SpidGrammarChecker {

	//Link to open when user tap on the action.
	private SpidLink link;

	//Icon of the action (could be a local resource or remote)
	private String icon;

	//Title of the action
	private String title;

	//Type of action.
	private SpidActionType type;


	public SpidAction() {
		super();
	}

	/**
	 * Gets action link.
	 *
	 * @return
	 */
	public SpidLink getLink() {
		return link;
	}

	/**
	 * Sets link
	 *
	 * @param link
	 */
	public void setLink(SpidLink link) {
		this.link = link;
	}

	/**
	 * Gets action icon
	 *
	 * @return
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Sets action icon
	 *
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Gets local icon name, without scheme eg. local://name
	 *
	 * @return name (without scheme) of icon or null
	 */
	public String getLocalIcon() {
		return icon == null ? null : icon.substring("local://".length());
	}

	/**
	 * Gets action title
	 *
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets action title
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets action type
	 *
	 * @return
	 */
	public SpidActionType getType() {
		return type;
	}

	/**
	 * Sets action type
	 *
	 * @param type
	 */
	public void setType(SpidActionType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The title part is left out entirely when the title is null, while the icon is printed
		// even when null.
		return "Item: action; Type: " + getType() + " ; Link: " + getLink() +
				" ; Icon " + icon + (title == null ? "" : " ; Title " + getTitle());
	}

	/**
	 * Only the type and link can make the action invalid; a missing or blank icon is reported as a
	 * warning alone.
	 */
	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {

		boolean isValid = true;

		//Check the action type
		if(getType() == null) {
			errors.add(new SpidDebugError("Missing or invalid action type", this, position));
			isValid = false;
		}

		//Check icon
		if(getIcon() == null)
			warnings.add(new SpidDebugWarning("Missing action icon", this, position));
		else if(getIcon().trim().length() == 0)
			warnings.add(new SpidDebugWarning("Empty action icon", this, position));


		//Check link
		if(getLink() == null) {
			errors.add(new SpidDebugError("Missing action link", this, position));
			isValid = false;
		}
		else
			isValid &= getLink().checkSpidValidity(errors, warnings, position);

		return isValid;
	}
	
	@Override
	public String getSpidDescription() {
		return toString();
	}

	/**
	 * Different kind of actions
	 */
	public enum SpidActionType {
		/**
		 * These are the only types getAction in SpidView can match, and it compares them by
		 * reference.
		 */
		SUBMIT, CANCEL, LINK
	}

}
