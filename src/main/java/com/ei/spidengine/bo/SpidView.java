package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spid view, eg : Product.
 *
 */
public class SpidView extends SpidNavigableContent implements Serializable, SpidGrammarChecker{

	//The view type
	private SpidPageType type;
	
	//View's sections
	private ArrayList<SpidSection> sections;
	
	//Page's action, eg. Submit, cancel
	private ArrayList<SpidAction> actions;
	
	//The header item
	private SpidItem headerItem;
	
	//The footer item
	private SpidItem footerItem;

	//URL to load in a web view section
	private SpidSource source;

	//Inputs of the view
	private ArrayList<FormParameter> formParameters;


	public SpidView() {
		super();
	}

	/**
	 * Gets page type.
	 *
	 * @return
	 */
	public SpidPageType getType() {
		return type;
	}

	/**
	 * Sets page type
	 *
	 * @param type
	 */
	public void setType(SpidPageType type) {
		this.type = type;
	}

	/**
	 * Gets page sections, items are grouped in sections.
	 *
	 * @return
	 */
	public ArrayList<SpidSection> getSections() {
		return sections;
	}

	/**
	 * Sets page sections
	 *
	 * @param sections
	 */
	public void setSections(ArrayList<SpidSection> sections) {
		this.sections = sections;
	}

	/**
	 * Gets page actions.
	 *
	 * @return
	 */
	public ArrayList<SpidAction> getActions() {
		return actions;
	}

	/**
	 * Sets page actions
	 *
	 * @param actions
	 */
	public void setActions(ArrayList<SpidAction> actions) {
		this.actions = actions;
	}

	/**
	 * Gets view header item, must be a fix item without any action.
	 *
	 * @return
	 */
	public SpidItem getHeaderItem() {
		return headerItem;
	}

	/**
	 * Sets view header.
	 *
	 * @param headerItem
	 */
	public void setHeaderItem(SpidItem headerItem) {
		this.headerItem = headerItem;
	}

	/**
	 * Gets view footer item, must be a fix or an action item.
	 *
	 * @return
	 */
	public SpidItem getFooterItem() {
		return footerItem;
	}

	/**
	 * Sets view footer
	 *
	 * @param footerItem
	 */
	public void setFooterItem(SpidItem footerItem) {
		this.footerItem = footerItem;
	}

	/**
	 * Gets source for web view section
	 *
	 * @return
	 */
	public SpidSource getSource() {
		return source;
	}

	public void setSource(SpidSource source) {
		this.source = source;
	}

	/**
	 * The input parameters required by webview
	 * @return
	 */
	public ArrayList<FormParameter> getFormParameters() {
		return formParameters;
	}

	public void setFormParameters(ArrayList<FormParameter> formParameters) {
		this.formParameters = formParameters;
	}

	/**
	 * Tellme if this view can perform this action.
	 *
	 * @param type
	 * @return Yes if it contains and action by this type, no otherwise.
	 */
	public boolean canDoAction(SpidAction.SpidActionType type) {

		// Only the first action of the type matters, so duplicates do not change the answer.
		SpidAction action = getAction(type);
		return action != null;

	}

	/**
	 * Gets the action by this type. If multiple action eg submit, this method will always return the first one.
	 *
	 * @param type Action type.
	 * @return The action of this type, null otherwise.
	 */
	public SpidAction getAction(SpidAction.SpidActionType type) {

		// A null or empty action list gives null, the same as when no action matches.
		if(getActions() == null || getActions().isEmpty())
			return null;

		// The first action whose type is identical wins; an action with a null type matches only a
		// null argument.
		for(SpidAction action : getActions())
			if(action.getType() == type)
				return action;

		return null;
	}

	/**
	 * Every check runs even after one fails, using &= instead of returning early, so all errors
	 * and warnings are collected in one pass.
	 */
	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {

		boolean isValid = true;

		//Check page type
		if(getType() == null) {
			errors.add(new SpidDebugError("Missing view type or incorrect type", this, position));
			isValid = false;
		}

		//Check page layout
		if(getLayout() == null) {
			errors.add(new SpidDebugError("Missing view layout", this, position));
			isValid = false;
		}
		else if(!SpidDebugHelper.isLayoutAvailable(getLayout())) {
			errors.add(new SpidDebugError("Incorrect view layout, this layout is not available or does not exist in the app.", this, position));
			isValid = false;
		}

		//Check page title
		if(getTitle() == null) {
			errors.add(new SpidDebugError("Missing view title", this, position));
			isValid = false;
		}
		else if(getTitle().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty view title", this, position));
			isValid = false;
		}

		//Check web view source
		if(getType() == SpidPageType.WEB_VIEW) {
			if (getSource() == null) {
				errors.add(new SpidDebugError("Missing view source", this, position));
				isValid = false;
			} else
				isValid &= getSource().checkSpidValidity(errors, warnings, position + "/source");
		}
		
		//Check sections
		if(getSections() != null && !getSections().isEmpty())
			for(int i=0; i<getSections().size();i++)
				isValid &= getSections().get(i).checkSpidValidity(errors, warnings, position + "/sections[" + i + "]");
		
		//Check actions
		if(getActions() != null && !getActions().isEmpty())
			for(int i=0; i<getActions().size();i++)
				isValid &= getActions().get(i).checkSpidValidity(errors, warnings, position + "/actions[" + i + "]");
		
		//Check header item
		if(getHeaderItem() != null)
			isValid &= getHeaderItem().checkSpidValidity(errors, warnings, position + "/headerItem");
		
		//Check footer item
		if(getFooterItem() != null)
			isValid &= getFooterItem().checkSpidValidity(errors, warnings, position + "/footerItem");

		return isValid;

	}

	@Override
	public String getSpidDescription() {
		return "Item: view; Type: " + type + "; Title: " + getTitle();
	}

	/**
	 * Different kind of views
	 */
	public enum SpidPageType {
		LIST, FORM, DETAIL, WEB_VIEW, PDF_VIEW
	}

}
