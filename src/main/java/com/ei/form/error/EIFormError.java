/*
 * Records one form validation failure: the failing item, the unmet requirement and its error
 * codes. The readable text is not stored; it is produced on demand by an attached
 * EIRequirementErrorMessage, which is handed this error object.
 */
package com.ei.form.error;

import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;

import java.util.ArrayList;

public class EIFormError {

	//the form item that has at least one error 
	protected EIGenericFormItem item;
	
	//the requirement not met
	protected EIRequirement requirementNotMet;
	
	//the error codes
	protected ArrayList<Integer> errorCodes = new ArrayList<Integer>();
	
	protected EIRequirementErrorMessage requirementErrorMessage;
	
	/**
	 * Leaves requirementNotMet null and keeps the empty default list of error codes.
	 */
	public EIFormError(EIGenericFormItem item) {
		this.item = item;
	}
	
	/**
	 * Stores the given list itself, not a copy, in place of the empty default; passing null leaves
	 * errorCodes null.
	 */
	public EIFormError(EIGenericFormItem item, EIRequirement requirementNotMet, ArrayList<Integer> errorCodes) {
		this.item = item;
		this.requirementNotMet = requirementNotMet;
		this.errorCodes = errorCodes;
	}
	
	public EIGenericFormItem getItem() {
		return item;
	}

	public void setItem(EIGenericFormItem item) {
		this.item = item;
	}

	public EIRequirement getRequirementNotMet() {
		return requirementNotMet;
	}

	public void setRequirementNotMet(EIRequirement requirementNotMet) {
		this.requirementNotMet = requirementNotMet;
	}

	public ArrayList<Integer> getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(ArrayList<Integer> errorCodes) {
		this.errorCodes = errorCodes;
	}
	
	public EIRequirementErrorMessage getRequirementErrorMessage() {
		return requirementErrorMessage;
	}

	public void setRequirementErrorMessage(EIRequirementErrorMessage eiRequirementErrorMessage) {
		this.requirementErrorMessage = eiRequirementErrorMessage;
	}

	/**
	 * Returns null when no message object is attached; otherwise the message is rebuilt from this
	 * error on each call.
	 */
	public String getErrorMessage() {
		return requirementErrorMessage != null ? requirementErrorMessage.getMessage(this) : null;
	}
	
	
	
}
