package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Basic implementation of error display message for {@link com.ei.form.requirements.EIRequirement}.
 *
 * <p>
 * <i>It will always display the same message for the <code>EIRequirement</code> associated.</i>
 * </ p>
 */
public class EIRequirementErrorMessageSimple implements EIRequirementErrorMessage {
	private final String errorMessage;

    /**
     * Constructor of <code>EIRequirementErrorMessageSimple</code> with given message to be displayed.
     *
     * @param errorMessage the error message to be displayed.
     */
	public EIRequirementErrorMessageSimple(String errorMessage){
		this.errorMessage=errorMessage;
	}

	@Override
	public String getMessage(EIFormError eiFormError) {
		// The error argument is ignored, so every failure of the associated requirement shows the
		// same text, empty or not.
		return errorMessage;
	}

}
