/*
 * Implements each validate-later callback with an empty body; EIValidateDialog calls
 * laterWasPressed only on listeners of this interface.
 */
package com.ei.dialogs.listener.impl;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

public class EISimpleValidateLaterDialogListener implements
		EIValidateLaterDialogListener {

	@Override
	public void dialogWasDismissed(EIDialog dialog) {
	}

	@Override
	public void okWasPressed(EIDialog dialog) {
	}

	@Override
	public void cancelWasPressed(EIDialog dialog) {
	}

	@Override
	public void laterWasPressed(EIDialog dialog) {
	}

}
