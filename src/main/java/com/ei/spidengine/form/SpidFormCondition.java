/*
 * Parses an item's display condition of the form name==value and evaluates it against the live
 * value of the named form input. The constructor splits the condition text and binds the form item
 * whose id matches the name. findParentsConditions must then be called with every condition, so
 * that each one links to the conditions whose items own its input. isMet walks those parent links
 * upward and fails as soon as any ancestor fails, before comparing its own value.
 */
package com.ei.spidengine.form;

import android.view.View;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SpidFormCondition {
	
	/**
	 * Relations a condition text may use; each constant carries the operator text that the
	 * constructor searches for.
	 */
	public static enum SpidFormConditionRelation {
		EQUALITY("==");
		
		private String textRelation;
		
		SpidFormConditionRelation(String textRelation) {
			this.textRelation = textRelation;
		}
		
		public String getTextRelation() {
			return textRelation;
		}
		
		/**
		 * Check if input value relates to reference value
		 * @param inputValue
		 * @param referenceValue
		 */
		public boolean isMet(Object inputValue, String referenceValue) {
			boolean isMet = false;
			switch (this) {
				case EQUALITY:
					// String.equals only matches another String with the same characters, so a
					// null or non-String input value never meets the condition.
					isMet = referenceValue.equals(inputValue);
					break;
			}
			return isMet;
		}
	}
	
	private View view;
	private SpidItem item;
	/**
	 * Name of the input whose value is checked by the condition
	 */
	private String inputNameOperand;
	/**
	 * Relation between the value held by the form item and inputValueOperand
	 */
	private SpidFormConditionRelation relation;
	/**
	 * Text after the operator, compared as-is; for "country==FR" it is "FR".
	 */
	private String inputValueOperand;
	/**
	 * Form item that is responsible for inputNameOperand
	 */
	private EIGenericFormItem conditionFormItem;
	private ArrayList<SpidFormCondition> parentsConditions;
	private ArrayList<SpidFormCondition> childrenConditions;
	
	/**
	 * The split uses the first occurrence of the operator, and the value runs to the end of the
	 * text, so "a==b==c" gives the name "a" and the value "b==c".
	 */
	public SpidFormCondition(View view, SpidItem item, ArrayList<EIGenericFormItem> formItems, HashMap<EIGenericFormItem, String> formItemsIdMap) {
		super();
		this.view = view;
		this.item = item;
		String textCondition = item.getCondition();
		for (SpidFormConditionRelation spidFormConditionRelation : SpidFormConditionRelation.values()) {
			String conditionTextRelation = spidFormConditionRelation.getTextRelation();
			if (textCondition.contains(conditionTextRelation)) {
				relation = spidFormConditionRelation;
				int relationIndex = textCondition.indexOf(conditionTextRelation);
				inputNameOperand = textCondition.substring(0, relationIndex);
				inputValueOperand = textCondition.substring(relationIndex+conditionTextRelation.length(), textCondition.length());
			}
		}
		for (EIGenericFormItem formItem : formItems) {
			String parameterName = formItemsIdMap.get(formItem);
			// formItemsIdMap needs an entry for every form item; if several items share the name,
			// the last one wins.
			if (parameterName.equals(getInputNameOperand())) {
				conditionFormItem = formItem;
			}
		}
		parentsConditions = new ArrayList<SpidFormCondition>();
		childrenConditions = new ArrayList<SpidFormCondition>();
	}
	
	/**
	 * Links both ways: every other condition whose item declares an input with this condition's
	 * name operand becomes a parent here, and this becomes its child. An item with several such
	 * inputs is added several times.
	 */
	public void findParentsConditions(ArrayList<SpidFormCondition> allConditions) {
		for (SpidFormCondition aCondition : allConditions) {
			if (!aCondition.equals(this)) {
				if (aCondition.getItem().hasInputs()) {
					for (SpidInput spidInput : aCondition.getItem().getInputs()) {
						if (spidInput.getName().equals(getInputNameOperand())) {
							getParentConditions().add(aCondition);
							aCondition.getChildrenConditions().add(this);
						}
					}
				}
			}
		}
	}
	
	public boolean isMet() {
		boolean isMet = true;
		for (SpidFormCondition condition : getParentConditions()) {
			if (condition.isMet() == false) {
				isMet = false; //prevent this view from being displayed at first
				break;
			}
		}
		// The own value is compared only after all parents hold, so a failed ancestor fails this
		// condition whatever its own input holds.
		if (isMet) {
			isMet = getRelation().isMet(getConditionFormItem().getValue(), getInputValueOperand());
		}
		return isMet;
	}
	
	/********************************************************************************
	 * 										GET & SET
	 ********************************************************************************/
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public SpidItem getItem() {
		return item;
	}

	public void setItem(SpidItem item) {
		this.item = item;
	}

	public String getInputNameOperand() {
		return inputNameOperand;
	}

	public SpidFormConditionRelation getRelation() {
		return relation;
	}

	public String getInputValueOperand() {
		return inputValueOperand;
	}

	public EIGenericFormItem getConditionFormItem() {
		return conditionFormItem;
	}

	public ArrayList<SpidFormCondition> getParentConditions() {
		return parentsConditions;
	}

	public ArrayList<SpidFormCondition> getChildrenConditions() {
		return childrenConditions;
	}
	
}
