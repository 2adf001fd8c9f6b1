package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

/**
 * Passes when the value differs, by equals, from another form item's current object.
 */
public class EINotSameFieldRequirement extends EIRequirement {

	private final EIGenericFormItem otherField;

	public EINotSameFieldRequirement(final EIGenericFormItem field) {
		this.otherField = field;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {

		boolean valid = true;

		// Marks the error with this requirement before comparing, whatever the result, and adds no
		// code.
		error.setRequirementNotMet(this);

		if (otherField != null && otherField.getObject() != null) {
			if (otherField.getObject().equals(object)) {
				valid = false;
			}
		} else {
			// With no other field, or one holding null, only a null value fails.
			if (object == null) {
				valid = false;
			}
		}

		return valid;
	}

}
