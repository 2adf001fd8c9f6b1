/*
 * Accepts a value whose text is exactly five digits, such as "75001"; null or any other text fails
 * and marks the error without adding a code.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

import java.util.regex.Pattern;

public class EIZipCodeRequirement extends EIRequirement {

	/**
	 * matches() must cover the whole string, so "7500 1" fails because of the space.
	 */
	public static final Pattern ZIP_CODE = Pattern.compile("^([0-9]{5})$");

	public boolean isObjectValid(final Object object, final EIFormError error) {

		boolean result = true;


		if (object == null) {

			result = false;

			error.setRequirementNotMet(this);
		}


		else if (!ZIP_CODE.matcher(object.toString()).matches()) {
			result = false;

			error.setRequirementNotMet(this);
		}

		return result;

	}

}
