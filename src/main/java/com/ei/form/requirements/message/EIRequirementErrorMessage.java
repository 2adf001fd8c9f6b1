package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Builds the text shown for a form error.
 */
public interface EIRequirementErrorMessage {

    String getMessage(EIFormError error);
}
