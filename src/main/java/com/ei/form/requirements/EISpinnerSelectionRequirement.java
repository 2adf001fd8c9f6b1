/*
 * When the mode is NOT_EMPTY, rejects a spinner selection whose text is empty or only whitespace
 * and adds ERROR_EMPTY; a null object counts as empty text. Other mode values accept everything.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EISpinnerSelectionRequirement extends EIRequirement {


    public static final int NOT_EMPTY = 1;


    public static final int ERROR_EMPTY = 1;

    public int requirement = -1;

    public EISpinnerSelectionRequirement(int requirement) {

        this.requirement = requirement;

    }

    public boolean isObjectValid(final Object object, final EIFormError error) {

        // Starting from "" lets a null object reach the empty check instead of failing on
        // toString.
        String text = "";

        if (object != null) {
            text = object.toString();
        }

        boolean result = true;


        if (requirement == NOT_EMPTY) {

            if (text == null || text.trim().length() == 0) {
                error.setRequirementNotMet(this);
                error.getErrorCodes().add(ERROR_EMPTY);
                result = false;
            }


        }

        return result;

    }

}
