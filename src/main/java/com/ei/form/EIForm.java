package com.ei.form;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EIForm {
	//array containing all the items in the form
	private ArrayList<EIGenericFormItem> items = new ArrayList<EIGenericFormItem>();

	public EIForm() {
		
	}
	
	/**
	 * Gets all items in this form
	 * @return
	 */
	public ArrayList<EIGenericFormItem> getItems() {
		return items;
	}

	/**
	 * Sets all items in this form
	 * @param items
	 */
	public void setItems(ArrayList<EIGenericFormItem> items) {
		this.items = items;
	}
	
	/**
	 * Adds a EIGenericFormItem to this form
	 * @param item
	 */
	public void addItem(EIGenericFormItem item) {
		items.add(item);
	}
	

	/**
	 * Checks if the form is valid. An invalid form has at least one invalid EIGenericFormItem in it
	 * @param errors : the errors would be returned in this ArrayList
	 * @return 
	 */
	public boolean isValid(ArrayList<EIFormError> errors) {
		// A null list is only logged, not replaced; items then receive null and may fail while
		// adding errors.
		if (errors == null) Log.e("Validating form with NP on errors. Please use isValid(errors) with an initialized arraylist.");
		boolean result = true;
		// Every item is checked, with no early exit, so errors collects the failures of all items,
		// not just the first.
		for (EIGenericFormItem item : items) {
			if(!item.isValid(errors)) {
				result = false;
			}
		}
		return result;
	}
}
