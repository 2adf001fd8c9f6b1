package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener of an EIValidateDialog that also shows a later button.
 */
public interface EIValidateLaterDialogListener extends EIValidateDialogListener {

	void laterWasPressed(EIDialog dialog);
}
