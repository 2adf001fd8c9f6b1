package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

/**
 * Dialog holding one time picker, shown in 24-hour form, plus validate and cancel buttons; the
 * chosen time is written back into the dialog's date only on validate.
 */
public class EITimePickerDialog extends EIDialog implements View.OnClickListener {

	/**
	 * Constructs a new instance of a time picker dialog when passed parameters
	 * 
	 * @param hourOfDay
	 *            the hour date is set to
	 * @param minute 
	 *            the minute date is set to         
	 * @param validateText
	 *            the label of the validate button
	 * @param cancelText
	 *            the label of the cancel button
	 * @param layout
	 *            the layout to use when instanciating the dialog
	 * @param listener
	 *            the DialogListener object
	 * @return the EI time picker dialog
	 */
	public static EITimePickerDialog newInstance(int hourOfDay, int minute,
			String validateText, String cancelText, int layout,
			EIValidateDialogListener listener) {
		EITimePickerDialog timePickerDialog = new EITimePickerDialog();

		// Initialize calendar with current date and the given time
		Calendar calendar = Calendar.getInstance();
		// Only hour and minute change, so the date part, seconds and milliseconds stay those of
		// now; e.g. 14 and 5 give today at 14:05 with the current seconds.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay); 
		calendar.set(Calendar.MINUTE, minute);
		timePickerDialog.setDate(calendar);

		timePickerDialog.setLayoutId(layout);
		// Fill labels and DialogListener
		timePickerDialog.setValidateText(validateText);
		timePickerDialog.setCancelText(cancelText);
		timePickerDialog.setDialogListener(listener);

		return timePickerDialog;
	}

	/** The validate button. */
	Button validateButton = null;

	/** The cancel button. */
	Button cancelButton = null;

	/** The time picker widget. */
	private TimePicker timePicker = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restored state is read before the layout is filled so the picker and labels show the
		// saved values rather than the ones from newInstance.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		// Change main layout
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

		// Instanciate the time picker with the dialog's time
		timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		// A layout without R.id.timepicker is allowed, but then onClick on validate would read a
		// null picker.
		if (timePicker != null) {
			timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
			timePicker.setIs24HourView(true);
			
		}
		// Unlike the picker, the validate and cancel buttons are required: a layout lacking either
		// id fails here.
		validateButton = (Button) layout.findViewById(R.id.validate);
		validateButton.setText(validateText);
		validateButton.setOnClickListener(this);

		cancelButton = (Button) layout.findViewById(R.id.cancel);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);

		// Instanciate the main layout and the dummy view
		addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

		return layout;
	}

	/**
	 * Gets the dialog listener, cast into an EIValidateDialogListener
	 * 
	 * @return the EIValidateDialogListener associated with the DialogListener passed as parameter when
	 *         constructing the dialog. If the DialogListener isn't an instance
	 *         of EIValidateDialogListener, return null
	 */
	private EIValidateDialogListener getValidateDialogListener() {
		return (getDialogListener() instanceof EIValidateDialogListener) ? (EIValidateDialogListener) getDialogListener()
				: null;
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
			// The picked time is copied into date before okWasPressed, so the listener reads the
			// new value from the dialog.
			if (view.equals(validateButton)) {
				date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				listener.okWasPressed(this);
			} else {
				listener.cancelWasPressed(this);
			}
		}

		// The dialog closes on any button, even when no listener of the validate type is set.
		dismiss();
	}
}
