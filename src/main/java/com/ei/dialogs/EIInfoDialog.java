package com.ei.dialogs;

/**
 * Dialog showing a message with a single button that closes it: a validate dialog without cancel
 * text, so only its validate button shows.
 */
public class EIInfoDialog extends EIValidateDialog {

	/**
	 * Constructs a new instance of an info dialog when passed parameters
	 *
	 * @param title
	 *            the dialog's title
	 * @param message
	 *            the dialog's message
	 * @param validateText
	 *            the dialog's button text
	 * @param layoutId
	 *            the dialog's layout id
	 * @return the EI info dialog
	 */
	public static EIInfoDialog newInstance(String title, String message, String validateText, int layoutId) {

		EIInfoDialog frag = new EIInfoDialog();
		frag.setTitle(title);
		frag.setMessage(message);
		frag.setValidateText(validateText);
		frag.setLayoutId(layoutId);

		return frag;
	}
}
