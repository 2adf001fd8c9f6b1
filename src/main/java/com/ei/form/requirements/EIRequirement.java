package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * A rule that a form item's value must meet.
 */
public abstract class EIRequirement {

    public EIRequirement() {
    }

    /**
     * @param value the item's value
     * @param error filled with this requirement and its error codes when the value fails
     * @return whether the value meets the rule
     */
    public abstract boolean isObjectValid(Object value, EIFormError error);
}
