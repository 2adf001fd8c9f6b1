package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.SpidNavigationType;

import java.io.Serializable;

/**
 * Spid content an activity can display: a view or tabs.
 *
 */
public abstract class SpidNavigableContent implements Serializable {

	//The title displayed in the action bar
	private String title;

	//The layout name
	private String layout;

	//How the content is put in the activity stack
	private SpidNavigationType navigationType;


	public SpidNavigableContent() {
		super();
	}

	/**
	 * Gets content title.
	 *
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets the name of the layout resource to inflate.
	 *
	 * @return
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * Gets navigation type, null when the response gives none.
	 *
	 * @return
	 */
	public SpidNavigationType getNavigationType() {
		return navigationType;
	}

	/**
	 * Sets navigation type
	 *
	 * @param navigationType
	 */
	public void setNavigationType(SpidNavigationType navigationType) {
		this.navigationType = navigationType;
	}

	/**
	 * Tells if this content starts a new task, and so has no previous screen to go back to.
	 *
	 * @return
	 */
	public boolean isRoot() {
		return navigationType == SpidNavigationType.ROOT;
	}

	@Override
	public String toString() {
		return "Title: " + title + "; Layout: " + layout + "; Navigation: " + navigationType;
	}
}
