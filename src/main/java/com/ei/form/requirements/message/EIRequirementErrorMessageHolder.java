package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;

/**
 * Decorator of a {@link com.ei.form.requirements.EIRequirement} to add error message behaviour.
 *
 */
public class EIRequirementErrorMessageHolder extends EIRequirement {

    private final EIRequirement eiRequirement;
    /**
     * Not final and left null by the one-argument constructor, so callers of
     * getEiRequirementErrorMessage() must allow for a null message until the setter has run.
     */
    private EIRequirementErrorMessage eiRequirementErrorMessage;

    /**
     * Decorate the {@link com.ei.form.requirements.EIRequirement} given as parameters.
     *
     * @param eiRequirement the requirement to be decored.
     */
	public EIRequirementErrorMessageHolder(EIRequirement eiRequirement){
		// The decorated requirement is kept apart from this object's own state, and only
		// validation is forwarded to it.
		super();
		this.eiRequirement=eiRequirement;
	}

    /**
     * Decorate the {@link com.ei.form.requirements.EIRequirement} given as parameters and set its associated {@link EIRequirementErrorMessage}.
     *
     * @param eiRequirement the requirement to be decored.
     * @param eiRequirementErrorMessage the {@link EIRequirementErrorMessage} used in case of error.
     */
	public EIRequirementErrorMessageHolder(EIRequirement eiRequirement, EIRequirementErrorMessage eiRequirementErrorMessage){
		super();
		this.eiRequirement=eiRequirement;
		this.eiRequirementErrorMessage=eiRequirementErrorMessage;
	}

    /**
     * Set a new {@link com.ei.form.requirements.message.EIRequirementErrorMessage} for this requirement.
     *
     * @param eiRequirementErrorMessage the {@link com.ei.form.requirements.message.EIRequirementErrorMessage} used in case of error.
     */
	public void setEIRequirementErrorMessage(EIRequirementErrorMessage eiRequirementErrorMessage){
		this.eiRequirementErrorMessage=eiRequirementErrorMessage;
	}

    /**
     * Return the {@link EIRequirementErrorMessage} associated to the requirement.
     *
     * @return the {@link EIRequirementErrorMessage} associated to the requirement.
     */
	public EIRequirementErrorMessage getEiRequirementErrorMessage() {
		return eiRequirementErrorMessage;
	}

    /**
     * Return the {@link com.ei.form.requirements.EIRequirement} decored.
     *
     * @return the {@link com.ei.form.requirements.EIRequirement} decored.
     */
	public EIRequirement getEiRequirement() {
		return eiRequirement;
	}

	//DECORATOR
	@Override
	public boolean isObjectValid(Object object, EIFormError eiFormError) {
		// Validation is delegated unchanged, so wrapping a requirement adds a message without
		// altering which values pass.
		return this.eiRequirement.isObjectValid(object,eiFormError);
	} 
	
}
