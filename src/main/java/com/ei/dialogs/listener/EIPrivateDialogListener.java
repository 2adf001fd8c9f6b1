package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener kept by the library for itself (EICommonImpl), apart from the dialog's public
 * EIDialogListener: it orders the dialogs shown one after the other.
 */
public interface EIPrivateDialogListener {

	void dialogWasDismissed(EIDialog dialog);

	void dialogViewWasAttachedToWindow(EIDialog dialog);
}
