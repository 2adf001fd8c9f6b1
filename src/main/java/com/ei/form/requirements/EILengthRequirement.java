/*
 * Checks the length of a value's text against optional bounds, where -1 means a bound is not set;
 * spaces can be excluded from the count. Both bounds are tested independently, and each failure
 * adds its own code.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EILengthRequirement extends EIRequirement {


	/**
	 * Used as a minimum length of 1, so a value must have at least one character.
	 */
	public static final int NOT_NULL = 1;

	public static final int ERROR_TOO_SHORT = 1;

	public static final int ERROR_TOO_LONG = 2;

	public static final int ERROR_NULL = 3;

	private int minLength = -1;

	private int maxLength = -1;

	private boolean ignoreSpaces = false;

	public EILengthRequirement(final int minLength, final int maxLength) {
		this.minLength = minLength;
		this.maxLength = maxLength;
	}


	public EILengthRequirement(final int minLength, final int maxLength, final boolean ignoreSpaces) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.ignoreSpaces = ignoreSpaces;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {
		boolean result = true;


		// A null value fails only when a minimum is set; with no minimum it passes.
		if (object == null) {


			if (minLength != -1) {

				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_NULL);

				result = false;
			}
		} else {
			String texte = object.toString();
			// Example: with bounds 5 and 10 and ignoreSpaces set, "ab cd" counts as 4 and fails
			// with ERROR_TOO_SHORT.
			if (ignoreSpaces) {
				texte = texte.replace(" ", "");
			}
			final int length = texte.length();


			if (minLength != -1) {

				if (length < minLength) {

					error.setRequirementNotMet(this);
					error.getErrorCodes().add(ERROR_TOO_SHORT);

					result = false;
				}
			}


			if (maxLength != -1) {

				if (length > maxLength) {

					error.setRequirementNotMet(this);
					error.getErrorCodes().add(ERROR_TOO_LONG);

					result = false;
				}
			}
		}

		return result;
	}

}
