package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Implementation of a error message display for EIRequirement according to the status of EIFormItem.<br>
 * 
 * <p>Example :<br>
 * <i>"Required" if EIFormItem is empty</i> vs <i>"Invalid" if EIFormItem is not empty but doesn't meet the requirement</i><br>
 *
 */
public class EIRequirementErrorMessageEmptyOrBad implements EIRequirementErrorMessage {

    private final String emptyMessage;
    private final String badMessage;

    /**
     * Constructor with given messages.
     *
     * @param emptyMessage the message if {@link com.ei.form.EIFormItem} associated is empty.
     * @param badMessage the error message if {@link com.ei.form.EIFormItem} value is not empty but doesn't meet the associated {@link com.ei.form.requirements.EIRequirement}.
     */
	 public EIRequirementErrorMessageEmptyOrBad(String emptyMessage, String badMessage){
		 this.emptyMessage=emptyMessage;
		 this.badMessage=badMessage;
	 }

    /**
     * Return the message according to the value of an {@link com.ei.form.EIFormItem}.
     *
     * @param eiFormError the error occured in the {@link com.ei.form.EIFormItem}.
     * @return display message.
     */
	@Override
	public String getMessage(EIFormError eiFormError) {
		// The item is asked whether it is empty, so getItem() must not return null here; an empty
		// item gets emptyMessage and a non-empty one gets badMessage.
		return eiFormError.getItem().isEmpty()?emptyMessage:badMessage;
	}

	
	


}
