/*
 * Dialog that lets the user pick a date, with a title showing the current choice that updates as
 * the picker changes. newInstance turns the given date, or the current time when it is null, into
 * a Calendar stored as the dialog date. onCreateView copies that into lastDate, formats the title,
 * and starts the DatePicker with this class as its change listener. onDateChanged writes each
 * change into lastDate and refreshes the title, and the validate button stores lastDate as the
 * dialog date before calling okWasPressed, so the caller reads the result through getDate.
 */
package com.ei.dialogs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.utils.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class EIDatePickerDialog extends EIDialog implements View.OnClickListener, DatePicker.OnDateChangedListener
{
    Button      validateButton  = null;
    Button      cancelButton    = null;

    /**
     * Holds the selection being edited; after onCreateView it is the same Calendar object as date,
     * not a copy.
     */
    private Calendar        lastDate     = null;
    /**
     * Set to true by the first picker change callback and not reset afterwards.
     */
    private boolean onDateChangedCalled;

    public static EIDatePickerDialog newInstance(Date date, String titleDateFormat, String validateText, String cancelText, int layout, EIValidateDialogListener validateDialogListener, EIDatePickerFields fields)
    {
        EIDatePickerDialog frag = new EIDatePickerDialog();

        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date.getDate());
        }

        frag.setDate(cal);
        frag.setLayoutId(layout);
        frag.setValidateText(validateText);
        frag.setCancelText(cancelText);
        frag.setDialogListener(validateDialogListener);
        frag.setTitleDateFormat(titleDateFormat);
        frag.setFields(fields);
        return frag;
    }

    private DatePicker      datePicker   = null;
    public String getTitleDateFormat() {
        return titleDateFormat;
    }

    public void setTitleDateFormat(String titleDateFormat) {
        this.titleDateFormat = titleDateFormat;
    }

    private String titleDateFormat = null;

    /**
     * Each constant carries a SimpleDateFormat pattern, with null for DAY_MONTH_YEAR; in this
     * class only MONTH_YEAR is acted on, by hiding the day field.
     */
    public static enum EIDatePickerFields {
        SHORT_DAY_MONTH_YEAR("EEE dd MMMM yyyy"),
        DAY_MONTH_YEAR(null),
        MONTH_YEAR("MMMM yyyy"),
        DATE_MONTH_YEAR("dd MMMM yyyy");

        private final String pattern;

        private EIDatePickerFields(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }
    public EIDatePickerFields getFields() {
        return fields;
    }

    public void setFields(EIDatePickerFields fields) {
        this.fields = fields;
    }

    /**
     * Defaults to DAY_MONTH_YEAR when newInstance is given no other value through setFields.
     */
    private EIDatePickerFields fields = EIDatePickerFields.DAY_MONTH_YEAR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        // The layout must supply validate, cancel and dialog_root views; title, message and
        // datepicker are null-checked below.
        ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);
        datePicker = (DatePicker) layout.findViewById(R.id.datepicker);

        lastDate = date;
        if (lastDate == null) {
            lastDate = Calendar.getInstance();
        }

        // With a title pattern, one SimpleDateFormat is created once and re-patterned on later
        // calls; without one, the title falls back to the Date container's full date text.
        if (getTitleDateFormat() != null) {
            if (format == null) {
                format = new SimpleDateFormat(getTitleDateFormat());
            } else {
                format.applyPattern(getTitleDateFormat());
            }
            title = format.format(lastDate.getTime());
            // The day field is hidden only when a title format is also set, because this check
            // sits inside that branch.
            if (EIDatePickerFields.MONTH_YEAR.equals(getFields())) {
                removeDayField();
            }

        } else {
            title = new Date(lastDate).getFullDate();

        }

        title_TV = (TextView) layout.findViewById(R.id.title);
        TextView message_TV = (TextView) layout.findViewById(R.id.message);

        if (title_TV != null && title != null) {
            title_TV.setText(title);
        }
        if (message_TV != null) {
            if (message != null) {
                message_TV.setText(message);
            } else {
                message_TV.setVisibility(View.GONE);
            }
        }

        if (datePicker != null) {
            // Calendar.MONTH is zero-based like the picker's month, so month 0 is January on both
            // sides and no offset is needed here or in onDateChanged.
            datePicker.init(lastDate.get(Calendar.YEAR),
                    lastDate.get(Calendar.MONTH),
                    lastDate.get(Calendar.DAY_OF_MONTH), this);
            // setCalendarViewShown exists only from Honeycomb on, so older platforms skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.setCalendarViewShown(false);
            }
        }
        validateButton  = (Button) layout.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);

        cancelButton  = (Button) layout.findViewById(R.id.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);

        addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

        return layout;
    }

    private EIValidateDialogListener getValidateDialogListener()
    {
        // Returns null unless the listener is an EIValidateDialogListener, in which case a click
        // only dismisses.
        return (EIValidateDialogListener) (getDialogListener() instanceof EIValidateDialogListener ? getDialogListener() : null);
    }

    @Override
    public void onClick(View v)
    {
        EIValidateDialogListener listener = getValidateDialogListener();
        if (listener != null) {
            if (v.equals(validateButton)) {
                // Because date and lastDate share one object, the order of this assignment and the
                // set below does not change the result.
                this.date = lastDate;
                // Clearing focus lets the picker commit a value still being typed before it is
                // read.
                datePicker.clearFocus();
                if (! Boolean.TRUE.equals(onDateChangedCalled)) {
                    // When no change callback ever arrived, the picker's current year, month and
                    // day are copied in directly.
                    lastDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                listener.okWasPressed(this);
            } else {
                listener.cancelWasPressed(this);
            }
        }

        dismiss();
    }

    private SimpleDateFormat format = null;
    private TextView title_TV;

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        onDateChangedCalled = true;
        // Calendar recomputes only on the next read, so setting year, month and day one by one
        // does not roll over midway, for example from day 31 into a 30-day month.
        lastDate.set(Calendar.YEAR, year);
        lastDate.set(Calendar.MONTH, monthOfYear);
        lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDayText();
    }

    /**
     * Repeats the title logic of onCreateView against the latest lastDate; it does nothing before
     * title_TV has been found.
     */
    private void updateDayText() {
        if (title_TV != null) {
            if (getTitleDateFormat() != null) {
                if (format == null) {
                    format = new SimpleDateFormat(getTitleDateFormat());
                } else {
                    format.applyPattern(getTitleDateFormat());
                }
                title_TV.setText(format.format(lastDate.getTime()));
            } else {
                title_TV.setText(new Date(lastDate).getFullDate());
            }
        }
    }

    // Hides the day selector through reflection, trying the private field names used by different platform versions
    @SuppressLint("InlinedApi")
    private void removeDayField() {
        try {
            // Each field name gets its own try block, so a failure on one name does not stop the
            // others; names absent on this platform simply match nothing.
            Field f[] = DatePicker.class.getDeclaredFields();
            for (Field field : f)
            {
                if (field.getName().equals("mDaySpinner"))
                {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }


        } catch (SecurityException e) {
            // Reflection failures are only logged at debug level, and the picker keeps its day
            // field.
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }
        try
        {
            Field f[] = DatePicker.class.getDeclaredFields();
            for (Field field : f)
            {
                if (field.getName().equals("mDaySpinnerInput"))
                {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException e) {
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }
        try {

            for (Field field : DatePicker.class.getDeclaredFields())
            {
                if (field.getName().equals("mDayPicker"))
                {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }
    }
}
