/*
 * Implements every validate-dialog callback with an empty body, so a subclass may override only
 * the callbacks it needs.
 */
package com.ei.dialogs.listener.impl;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;

public class EISimpleValidateDialogListener implements EIValidateDialogListener {

	@Override
	public void dialogWasDismissed(EIDialog dialog) {
	}

	@Override
	public void okWasPressed(EIDialog dialog) {
	}

	@Override
	public void cancelWasPressed(EIDialog dialog) {
	}
}
