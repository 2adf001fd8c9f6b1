package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

/**
 * Passes when the value equals another form item's current object; if that field is absent or
 * holds null, only a null value passes.
 */
public class EISameFieldRequirement extends EIRequirement {

	private final EIGenericFormItem otherField;

	public EISameFieldRequirement(final EIGenericFormItem field) {
		this.otherField = field;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {

		boolean valid = false;

		// Marks the error with this requirement on every call, even when the values match, and
		// adds no code.
		error.setRequirementNotMet(this);

		if (otherField != null && otherField.getObject() != null) {
			valid = otherField.getObject().equals(object);
		} else {
			valid = (object == null);
		}
		return valid;
	}
}
