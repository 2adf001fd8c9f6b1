package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;

/**
 * Dialog showing a message with a single button that closes it.
 */
public class EIInfoDialog extends EIDialog implements View.OnClickListener {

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
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

		if (title != null) {
			TextView titleTextview = (TextView) layout.findViewById(R.id.title);
			titleTextview.setText(title);
			titleTextview.setVisibility(View.VISIBLE);
		}

		if (message != null) {
			TextView messageTextView = (TextView) layout.findViewById(R.id.message);
			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		}

		Button validateButton = (Button) layout.findViewById(R.id.validate);
		validateButton.setText(validateText);
		validateButton.setOnClickListener(this);

		addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

		return layout;
	}

	/**
	 * The button only closes the dialog; listeners hear of it through dialogWasDismissed.
	 */
	@Override
	public void onClick(View view) {
		dismiss();
	}
}
