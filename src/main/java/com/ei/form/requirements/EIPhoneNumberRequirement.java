package com.ei.form.requirements;

import com.ei.containers.PhoneNumber;
import com.ei.form.error.EIFormError;

/**
 * Parses the value as a phone number and applies optional filters: validity, belonging to the
 * current locale, and mobile only. A null or unparseable value fails, and no failure records
 * anything on the error.
 */
public class EIPhoneNumberRequirement extends EIRequirement {

	private boolean limitToCurrentLocale, checkValidity, limitToMobileNumber;

	public EIPhoneNumberRequirement(boolean limitToCurrentLocale, boolean checkValidity, boolean limitToMobileNumber) {

		this.limitToCurrentLocale = limitToCurrentLocale;
		this.checkValidity = checkValidity;
		this.limitToMobileNumber = limitToMobileNumber;
	}

	public boolean isObjectValid(final Object object, final EIFormError error) {

		boolean isObjectValid = false;
		if (object != null) {
			final PhoneNumber number = PhoneNumber.parse(object.toString());
			// The mobile check sits inside the locale clause, so limitToMobileNumber has effect
			// only when limitToCurrentLocale is also true.
			isObjectValid = (number != null) 
								&& (!checkValidity || number.isValid()) 
								&& (!limitToCurrentLocale || (number.belongsToCurrentLocale() 
								&& (!limitToMobileNumber || number.isMobile())));
		}
		return isObjectValid;
	}

}
