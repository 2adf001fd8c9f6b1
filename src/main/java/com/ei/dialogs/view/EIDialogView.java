package com.ei.dialogs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The Class EIDialogView.
 *
 */
public class EIDialogView extends Dialog {

	/** The dismissable. */
	private boolean dismissable=true;
	
	/**
	 * Instantiates a new eI dialog view.
	 *
	 * @param context the context
	 */
	public EIDialogView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new eI dialog view.
	 *
	 * @param context the context
	 * @param theme the theme
	 */
	public EIDialogView(Context context, int theme) {
		super(context, theme);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		// While dismissable is false, every dismiss call, including a back press, is ignored and
		// the dialog stays shown.
		if (dismissable) {
			super.dismiss();
		}
	}
	
	/**
	 * <p>
	 * Sets whether or not to call <b>super.dismiss()</b> on dismiss action.
	 * Including but not limited to a back pressed action.
	 * </p>
	 *
	 * @param dismissable the new dismissable
	 */
	public void setDismissable(boolean dismissable) {
		this.dismissable=dismissable;
	}

	/**
	 * Instantiates a new eI dialog view.
	 *
	 * @param context the context
	 * @param cancelable the cancelable
	 * @param cancelListener the cancel listener
	 */
	public EIDialogView(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// cancelable and cancelListener are passed unchanged to Dialog; cancelling still goes
		// through the dismiss override above.
		super(context, cancelable, cancelListener);
	}
}
