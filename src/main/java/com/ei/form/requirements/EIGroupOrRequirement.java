/*
 * Combines requirements with a logical OR: the value passes if any one of them passes. Every
 * requirement is evaluated, so codes from the failing ones still land in the shared error object.
 * An empty list yields false.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EIGroupOrRequirement extends EIRequirement {

	private final EIRequirement[] requirements;

	public EIGroupOrRequirement(final EIRequirement... requirements) {
		this.requirements = requirements;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {

		boolean objectValid = false;
		for (final EIRequirement req : requirements) {

			if (req.isObjectValid(object, error)) {
				objectValid = true;
			}
		}
		return objectValid;
	}

}
