/*
 * Validates a BIC string entered in a form. Spaces are stripped and the text is upper-cased. It
 * must then be 8 or 11 characters long, and characters 4-5 must be a country key in the IBAN
 * requirement's table. When an IBAN field was supplied, those two characters must also equal the
 * IBAN's first two. The first failing check adds one error code and ends validation.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;

import java.util.Locale;

public class EIBicRequirement extends EIRequirement {

	public static final int ERROR_NULL = 1;

	public static final int ERROR_BAD_LENGTH = 2;

	public static final int ERROR_BAD_STATE = 3;
	
	public static final int ERROR_DONT_MATCH = 4;

	/**
	 * When null, the comparison against an IBAN is skipped entirely and only length and country
	 * are checked.
	 */
	private final EITextInputFormItem ibanField;

	public EIBicRequirement() {
		this.ibanField = null;
	}

	public EIBicRequirement(final EITextInputFormItem ibanField) {
		this.ibanField = ibanField;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {
		boolean isValid = false;
		if (object == null) {
			error.setRequirementNotMet(this);
			error.getErrorCodes().add(ERROR_NULL);
		} else {
			// Normalising first means "abcd de xx" becomes "ABCDDEXX", which has length 8 and
			// passes checkLength.
			final String input = object.toString().replace(" ", "").toUpperCase(Locale.getDefault());
			if (!checkLength(input)) {
				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_BAD_LENGTH);
			} else if (!checkState(input)) {
				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_BAD_STATE);
			} else if (ibanField != null && !checkMatch(input)){
				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_DONT_MATCH);
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	private boolean checkLength(final String input) {
		return input.length() == 8 || input.length() == 11;
	}

	private boolean checkState(final String input) {
		// Indexing 4..6 cannot go out of range because checkLength already guaranteed at least 8
		// characters; for "ABCDDEXX" the key looked up is "DE".
		return EIIbanRequirement.getStateCode().containsKey(input.substring(4, 6));
	}
	
	private boolean checkMatch(final String input){
		boolean matches = false;
		// An IBAN field with null text counts as a match; text shorter than 2 characters once
		// spaces are removed counts as a mismatch.
		if (ibanField.getInputText() == null){
			matches = true;
		} else {
			final String iban = ibanField.getInputText().replace(" ", "").toUpperCase(Locale.getDefault());
			if (iban.length() >= 2){
				// The IBAN text is stripped of spaces and upper-cased like the BIC before it is
				// compared.
				matches = input.substring(4, 6).equals(iban.substring(0, 2));
			}
		}
		return matches;
	}
}
