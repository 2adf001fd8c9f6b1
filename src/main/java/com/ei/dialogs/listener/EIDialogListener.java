package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Public listener of an EIDialog, told when the dialog is dismissed.
 */
public interface EIDialogListener {

	void dialogWasDismissed(EIDialog dialog);
}
