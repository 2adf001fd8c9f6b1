/*
 * Holds one shared not-empty spinner requirement, built on the first getter call and handed back
 * unchanged on every later call.
 */
package com.ei.form.requirements;

public class EISpinnerRequirements {

    private static EISpinnerSelectionRequirement notEmptySelectionRequirement = null;

    public static EISpinnerSelectionRequirement getNotEmptySelectionRequirement() {

        if (notEmptySelectionRequirement == null) {
            notEmptySelectionRequirement = new EISpinnerSelectionRequirement(EISpinnerSelectionRequirement.NOT_EMPTY);
        }

        return notEmptySelectionRequirement;

    }

}
