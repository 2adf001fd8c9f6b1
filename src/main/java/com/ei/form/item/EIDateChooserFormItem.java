/*
 * Form item that shows a Date in a TextView and lets the user pick a new one through a date picker
 * dialog opened on tap. setDate is the single place that stores the date and refreshes the text,
 * using datePattern when set and the full date otherwise. A tap builds a validate listener whose
 * OK callback copies the dialog's date and, only when getDate() of the old and new values differ,
 * calls setDate, the onDateChangeListener and each EIFormItemListener. The dialog comes from the
 * fragment when chooserDialogId is non-zero, else from the activity's default picker; with a zero
 * id and no fragment or activity, a tap does nothing.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

/**
 * Manages a date chooser
 */
public class EIDateChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>, View.OnClickListener, EIFormItemEditableInterface {

    protected EIFragment fragment;
    //the pattern used to format the displayed date
    protected String datePattern = null;
    protected String validateLabel;
    protected String cancelLabel;
    /**
     * Zero selects the activity's default picker in onClick; any other value goes to the
     * fragment's showDefaultDatePickerDialog.
     */
    protected int chooserDialogId;
    protected Date date;
    protected EIDatePickerDialog.EIDatePickerFields fields;
    protected final TextView textView;
    /**
     * Optional single callback fired after setDate when the user picks a different date, alongside
     * the generic item listeners.
     */
    protected onDateChangeListener onDateChangeListener;

    public String getDatePatern() {
        return datePattern;
    }

    /**
     * Sets the date pattern
     *
     * @param datePatern
     * the pattern to set
     */

    public void setDatePatern(String datePatern) {
        // Changing the pattern does not reformat the text already shown; it applies from the next
        // setDate.
        this.datePattern = datePatern;
    }

    public EIDateChooserFormItem(TextView textView, View layout) {
        this(textView, null, layout);
    }

    public EIDateChooserFormItem(TextView textView, TextView title, View layout) {
        super(layout, title);
        this.textView = textView;
        this.textView.setOnClickListener(this);
        // Focusable but not in touch mode, so a tap reaches the click handler instead of only
        // focusing the field.
        this.textView.setFocusable(true);
        this.textView.setFocusableInTouchMode(false);
    }

    public void setDate(Date date) {
        this.date = date;
        if (date != null) {
            // Set formatted date if pattern is set, full date otherwise
            if (datePattern != null) {
                textView.setText(date.format(datePattern));
            } else {
                textView.setText(date.getFullDate());
            }
        } else {
            // A null date clears the text, and isEmpty then reports true.
            textView.setText("");
        }
    }

    public Date getDate() {
        return date;
    }

    public void setClickable(boolean clickable) {
        textView.setClickable(clickable);
    }

    @Override
    public Object getObject() {
        return getDate();
    }

    @Override
    public TextView getWidget() {
        return textView;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the EIDateSaver written by saveValue; the saved text is applied after setDate so
        // the exact displayed string is restored even if it differs from the formatted date.
        final EIDateSaver dateSaver = (EIDateSaver) sameItem.getRawRestoreValue();
        setDate(dateSaver.date);
        textView.setText(dateSaver.text);
    }

    @Override
    public boolean isEmpty() {
        return date == null;
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(new EIDateSaver(textView.getText().toString(), getDate()));
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);

        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        // Unlike the other items, the title also mirrors the error state when it supports
        // EIStateErrorInterface.
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        return getWidget() instanceof EIStateErrorInterface ?
                ((EIStateErrorInterface) getWidget()).isInError() :
                super.isInError();
    }

    /**
     * Sets parameters to use if you
     * want to create a date picker dialog
     *
     * @param fragment the object creates the dialog onClick
     * @param validateLabel the label of the validate button
     * @param cancelLabel the label of the cancel button
     * @param chooserDialogId the dialog id which talks to the chosen dialog
     * @param fields the fields to show in the date picker dialog
     */
    public void setDatePickerDialog(EIFragment fragment, String validateLabel, String cancelLabel, int chooserDialogId, EIDatePickerDialog.EIDatePickerFields fields) {
        this.fragment = fragment;
        this.validateLabel = validateLabel;
        this.cancelLabel = cancelLabel;
        this.chooserDialogId = chooserDialogId;
        this.fields = fields;
    }

    @Override
    public void onClick(View v) {
        EIValidateDialogListener listener = new EIValidateDialogListener() {

            @Override
            public void dialogWasDismissed(EIDialog dialog) {
            }

            @Override
            public void okWasPressed(EIDialog dialog) {
                final Date oldDate = getDate();
                // Builds a separate Date from the dialog's time in millis, so the stored value
                // does not share the dialog's calendar.
                final Date newDate =  new Date(dialog.getDate().getTimeInMillis());

                // Check if the date has changed
                if (oldDate == null || !newDate.getDate().equals(oldDate.getDate())) {
                    setDate(newDate);
                    if (getOnDateChangeListener() != null)
                        getOnDateChangeListener().onDateChange();

                    // Generic listeners receive the new Date object as the changed value.
                    for (EIFormItemListener eiFormItemListener : getListeners())
                        eiFormItemListener.onItemValueChanged(newDate);
                }
            }

            @Override
            public void cancelWasPressed(EIDialog dialog) {
            }
        };

        // Only taps on the date text open a picker.
        if (v == textView) {
            if (chooserDialogId != 0) {
                // fragment is used here without a null check, so it must be set whenever
                // chooserDialogId is non-zero.
                fragment.showDefaultDatePickerDialog(getDate(), this.datePattern, validateLabel, cancelLabel, chooserDialogId, listener, fields);
            } else if (fragment != null && fragment.getEIActivity() != null) {
                // This path passes only the current date, which may be null; datePattern, labels
                // and fields are not applied.
                EIDatePickerDialog datePickerDialog = fragment.getEIActivity().getDefaultDatePickerDialog(getDate());
                datePickerDialog.setDialogListener(listener);

                fragment.showCustomDialog(datePickerDialog);
            }
        }
    }

    // Some getters

    public EIFragment getFragment() {
        return fragment;
    }

    public void setFragment(EIFragment fragment) {
        this.fragment = fragment;
    }

    public String getValidateLabel() {
        return validateLabel;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public int getChooserDialogId() {
        return chooserDialogId;
    }

    public EIDatePickerDialog.EIDatePickerFields getFields() {
        return fields;
    }

    @Override
    public Object getValue() {
        // Formats with Date.CLASSIC_WS_DATE_FORMATTER regardless of datePattern, so the form value
        // can differ from the displayed text.
        return getDate() != null ? getDate().format(Date.CLASSIC_WS_DATE_FORMATTER) : null;
    }

    public onDateChangeListener getOnDateChangeListener() {
        return onDateChangeListener;
    }

    public void setOnDateChangeListener(onDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Takes no arguments; getDate() already returns the new date when it fires.
     */
    public interface onDateChangeListener {
        void onDateChange();
    }

}
