package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener of the validate and cancel buttons of an EIValidateDialog.
 */
public interface EIValidateDialogListener extends EIDialogListener {

	void okWasPressed(EIDialog dialog);

	void cancelWasPressed(EIDialog dialog);
}
