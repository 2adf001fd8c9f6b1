package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

/**
 * Base class for EIDialogs that need cancel and validate buttons
 */
public class EIValidateDialog extends EIDialog implements View.OnClickListener {

	/**
	 * Constructs a new instance of a validate dialog when passed parameters
	 * 
	 * @param title
	 *            the dialog's title
	 * @param message
	 *            the dialog's message
	 * @param validateText
	 *            the dialog's validate button text
	 * @param cancelText
	 *            the dialog's cancel button text
	 * @param layoutId
	 *            the dialog's layout id
	 * @param validateDialogListener
	 *            the dialog's DialogListener
	 * @return the EI validate dialog
	 */
	public static EIValidateDialog newInstance(String title, String message,
			String validateText, String cancelText, int layoutId,
			EIValidateDialogListener validateDialogListener) {

		EIValidateDialog frag = new EIValidateDialog();
		frag.setTitle(title);
		frag.setMessage(message);
		frag.setValidateText(validateText);
		frag.setCancelText(cancelText);
		frag.setLayoutId(layoutId);
		frag.setDialogListener(validateDialogListener);

		return frag;
	}

	/** The message text view. */
	private TextView messageTextView;

	/** The validate button. */
	private Button validateButton = null;

	/** The cancel button. */
	private Button cancelButton = null;
	
	private Button laterButton = null ;
	/** The later button's text*/
	private String laterText = null;
	
	/**
	 * Title and message views are made visible only when their text is set, so the layout can keep
	 * them hidden by default.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		// Change main layout
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

		// Instanciates the title
		if (title != null) {
			TextView titleTextview = (TextView) layout.findViewById(R.id.title);

			titleTextview.setText(title);
			titleTextview.setVisibility(View.VISIBLE);

		}

		// Instanciate the message
		if (message != null) {
			messageTextView = (TextView) layout.findViewById(R.id.message);

			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		}

		// Instanciate the validate and cancel buttons
		validateButton = (Button) layout.findViewById(R.id.validate);
		validateButton.setText(validateText);
		validateButton.setOnClickListener(this);

		// Only add the cancel button if there is a cancelText
		if (cancelText != null) {
			cancelButton = (Button) layout.findViewById(R.id.cancel);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(this);
		} else if (cancelButton != null) {
			cancelButton = (Button) layout.findViewById(R.id.cancel);
			cancelButton.setVisibility(View.GONE);
		}

		// Only add the later button if there is a laterText
		if (laterText != null) {
			laterButton = (Button) layout.findViewById(R.id.later);
			laterButton.setVisibility(View.VISIBLE);
			laterButton.setText(laterText);
			laterButton.setOnClickListener(this);
		} else if (laterButton != null) {
			laterButton = (Button) layout.findViewById(R.id.later);
			laterButton.setVisibility(View.GONE);
		}
		// Instanciate the main layout and the dummy view
		addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

		return layout;
	}

	/**
	 * Gets the dialog listener, cast into an EIValidateDialogListener
	 * 
	 * @return the EIValidateDialogListener associated with the DialogListener
	 *         passed as parameter when constructing the dialog. If the
	 *         DialogListener isn't an instance of EIValidateDialogListener,
	 *         return null
	 */
	private EIValidateDialogListener getValidateDialogListener() {
		return (getDialogListener() instanceof EIValidateDialogListener) ? (EIValidateDialogListener) getDialogListener()
				: null;
	}

	/**
	 * Gets the layout's message text view.
	 * 
	 * @return the layout's message text view
	 */
	public TextView getMessageTextView() {
		return messageTextView;
	}

	/**
	 * Gets the layout's validate button.
	 * 
	 * @return the layout's validate button
	 */
	synchronized public Button getValidateButton() {
		return validateButton;
	}

	/**
	 * Gets the layout's cancel button.
	 * 
	 * @return the layout's cancel button
	 */
	synchronized public Button getCancelButton() {
		return cancelButton;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Notify the listener of the button that was pressed
		EIValidateDialogListener listener = getValidateDialogListener();
		if (listener != null) {
			// Buttons are matched in order validate, cancel, then later; a click on any other view
			// reaches laterWasPressed only when the listener supports it.
			if (view.equals(validateButton)) {
				listener.okWasPressed(this);
			} else if(view.equals(cancelButton)){
				listener.cancelWasPressed(this);
			} else if (listener instanceof EIValidateLaterDialogListener) {
				((EIValidateLaterDialogListener)listener).laterWasPressed(this);
			}
			
		}

		// Dismiss runs after the listener, whatever button was pressed and whether or not a
		// listener exists.
		dismiss();
	}
	
	
	
	public String getLaterText() {
		return laterText;
	}

	/**
	 * Must be set before the view is created; onCreateView reads it only there.
	 */
	public void setLaterText(String laterText) {
		this.laterText = laterText;
	}

	
}
