/*
 * Holds one shared not-empty radio-group requirement, created on the first call to the getter and
 * returned on every later call.
 */
package com.ei.form.requirements;

public class EIRadioGroupRequirements {



	private static EIRadioGroupSelectionRequirement notEmptySelectionRequirement = null;



	public static EIRadioGroupSelectionRequirement getNotEmptySelectionRequirement() {

		if (notEmptySelectionRequirement == null) {
			notEmptySelectionRequirement = new EIRadioGroupSelectionRequirement(EIRadioGroupSelectionRequirement.NOT_EMPTY);
		}

		return notEmptySelectionRequirement;

	}

}
