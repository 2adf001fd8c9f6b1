/*
 * Form item that shows a time in a tappable TextView and edits it through a time picker dialog. A
 * tap reaches onClick, which opens either the fragment's default picker, when setTimePickerDialog
 * gave a nonzero dialog id, or the activity's custom picker. On validate, a changed time is stored
 * through setDate and then announced to the single date-change listener and to every form item
 * listener. The displayed text and the submitted value use separate formats. saveValue and
 * setValueFrom work as a pair to carry both the date and its displayed text across a restore.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

import java.util.Calendar;

/**
 * Item de saisie de temps
 */
public class EITimeChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>,View.OnClickListener,EIFormItemEditableInterface {
	
	/**
	 * Currently chosen time; null means nothing was chosen, which is exactly what isEmpty reports.
	 */
	protected Date date;
    protected final TextView textView;
    /**
     * Optional display format; when null, setDate falls back to
     * Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER.
     */
    protected String datePattern = null;

    public interface onDateChangeListener{
        public void onDateChange();
    }

    protected onDateChangeListener onDateChangeListener;
    protected EIFragment fragment;
    protected String validateLabel;
    protected String cancelLabel;
    /**
     * Zero makes onClick use the activity's custom picker; any other value selects the fragment's
     * default picker and is passed on to it.
     */
    protected int chooserDialogId;

    public String getDatePatern() {
        return datePattern;
    }

    public void setDatePatern(String dataPattern) {
        this.datePattern = dataPattern;
    }

	public EITimeChooserFormItem(TextView textView, TextView textViewTitle, View mainContainer) {
		super(mainContainer, textViewTitle);
        this.textView = textView;
        this.textView.setOnClickListener(this);
        this.textView.setFocusable(true);
        // Not focusable in touch mode, so a single tap fires onClick instead of first taking
        // focus.
        this.textView.setFocusableInTouchMode(false);
	}

	public EITimeChooserFormItem(TextView textView, View mainContainer) {
        this(textView, null, mainContainer);
    }
	
	/**
	 * Met à jour le contenu de la boîte de saisie
	 */
	public void setDate(Date date){
		this.date = date;
        // A null date clears the text so the field shows as empty.
        if(date!=null){
            if(datePattern !=null){
                this.textView.setText(date.format(datePattern));
            }
            else{
                this.textView.setText(date.format(Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER));
            }
        }else{
            this.textView.setText("");
        }
	}
	
	/**
	 * Retourne la date actuelle 
	 */
	public Date getDate(){
		return date;
	}

    @Override
    public Object getValue() {
        // The submitted value uses the web-service date format, independent of datePattern, which
        // only affects display.
        return (this.getDate() != null) ? getDate().format(Date.CLASSIC_WS_DATE_FORMATTER) : null;
    }

    /**
     * Défini si le widget est cliquable
     */
    public void setClickable(boolean clickable){
        this.textView.setClickable(clickable);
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
    public void setValueFrom(EIGenericFormItem sameFormItem) {
        // Expects the other item to have stored an EIDateSaver through saveValue. setDate runs
        // first, then the saved text overwrites the formatted text, so the restored display
        // matches exactly what was shown before.
        EIDateSaver dateSaver = (EIDateSaver) sameFormItem.getRawRestoreValue();
        this.setDate(dateSaver.date);
        this.textView.setText(dateSaver.text);
    }

    @Override
    public boolean isEmpty() {
        return date == null;
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(new EIDateSaver(this.textView.getText().toString(), this.getDate()));
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        // Error state is pushed to the base class, to the value widget and to the title, each only
        // if it supports it.
        if(getWidget() instanceof EIStateErrorInterface){
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if(getTitle() instanceof EIStateErrorInterface){
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        // The widget's own error state takes precedence when it keeps one; otherwise the base
        // class flag is used.
        return getWidget() instanceof EIStateErrorInterface ? ((EIStateErrorInterface)getWidget()).isInError() : super.isInError();
    }

    /**
     * Must be called before a tap when a nonzero id is used, because that branch of onClick calls
     * the fragment without a null check.
     */
    public void setTimePickerDialog(EIFragment fragment, String validateLabel, String cancelLabel, int chooserDialogId){
        this.fragment = fragment;
        this.validateLabel = validateLabel;
        this.cancelLabel = cancelLabel;
        this.chooserDialogId = chooserDialogId;
    }

    @Override
    public void onClick(View v) {
        EIValidateDialogListener dialogListener = new EIValidateDialogListener(){

            @Override
            public void dialogWasDismissed(EIDialog dialog) {
                // Nothing to do here
            }

            @Override
            public void okWasPressed(EIDialog dialog) {
                Date date = getDate();
                Date newDate = new Date(dialog.getDate().getTimeInMillis());
                // Only a different instant counts as a change, so validating the same time
                // notifies no one.
                if (date == null || !newDate.getDate().equals(date.getDate())) {
                    EITimeChooserFormItem.this.setDate(newDate);
                    // The date is stored before any listener runs, so listeners reading getDate
                    // already see the new value.
                    if(EITimeChooserFormItem.this.getOnDateChangeListener()!=null){
                        EITimeChooserFormItem.this.getOnDateChangeListener().onDateChange();
                    }
                    /*
                     Notification des listeners
                    */
                    for (EIFormItemListener listener : getListeners()) {
                        listener.onItemValueChanged(newDate);
                    }
                }
            }

            @Override
            public void cancelWasPressed(EIDialog dialog) {
                // Nothing to do here
            }
        };

        if(v == textView){
            // A nonzero id selects the fragment's default picker, which takes hour and minute;
            // otherwise the activity builds a picker from the current date.
            if(getChooserDialogId()!=0){
                Calendar calendar = Calendar.getInstance();
                // Without a date yet, the picker starts at the current time
                if(getDate()!=null){
                    calendar.setTime(getDate().getDate());
                }
                // HOUR_OF_DAY gives the 24-hour value, so a stored 14:30 opens the picker at hour
                // 14 and minute 30.
                fragment.showDefaultTimePickerDialog(calendar.get(Calendar.HOUR_OF_DAY),
                                                     calendar.get(Calendar.MINUTE),
                                                     getValidateLabel(),
                                                     getCancelLabel(),
                                                     getChooserDialogId(),dialogListener);
                                                                          
            }else{
                            
                // Without a fragment or an attached activity, the tap does nothing.
                if(fragment!=null && fragment.getEIActivity()!=null){
                    EITimePickerDialog timePickerDialog = fragment.getEIActivity().getDefaultTimePickerDialog(getDate());
                    timePickerDialog.setDialogListener(dialogListener);
                    fragment.showCustomDialog(timePickerDialog);
                }
            }
        }
    }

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

    public onDateChangeListener getOnDateChangeListener() {
        return onDateChangeListener;
    }

    public void setOnDateChangeListener(onDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }
}
