package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ei.R;

/**
 * Validate dialog that also shows a checkbox and reports its state with either button press.
 * newInstance fills the fragment's fields; onCreateView lets the parent build the view and then
 * sets up the checkbox from checkboxTitle and checked. onClick reads the live checkbox, calls the
 * listener and always dismisses.
 */
public class EICheckableValidateDialog extends EIValidateDialog
{
    private EICheckableValidateDialogListener listener;

    /**
     * Values are set on fields only; the inherited onSaveInstanceState stores neither the checkbox
     * title, the checked flag nor the listener, so none of them comes back from a saved bundle.
     */
    public static EICheckableValidateDialog newInstance(String title, String message, String validateText, String cancelText, String checkboxTitle, boolean checked, int layout, EICheckableValidateDialogListener validateDialogListener)
    {
        EICheckableValidateDialog frag = new EICheckableValidateDialog();
        frag.setTitle(title);
        frag.setMessage(message);
        frag.setValidateText(validateText);
        frag.setCancelText(cancelText);
        frag.setLayoutId(layout);
        frag.setListener(validateDialogListener);
        frag.setCheckboxTitle(checkboxTitle);
        frag.setChecked(checked);
        return frag;
    }

    public EICheckableValidateDialogListener getListener()
    {
        return listener;
    }

    public void setListener(EICheckableValidateDialogListener listener)
    {
        this.listener = listener;
    }

    private String checkboxTitle;
    private boolean checked;

    public String getCheckboxTitle() {
        return checkboxTitle;
    }

    public void setCheckboxTitle(String checkboxTitle) {
        this.checkboxTitle = checkboxTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Subclasses with a custom layout override this to point at their own checkbox id.
     */
    protected int getCheckboxId() {
        return R.id.checkbox;
    }

    private CheckBox checkbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's layout must contain a CheckBox with this id; it is forced visible whatever
        // the layout declares.
        checkbox = (CheckBox) view.findViewById(getCheckboxId());
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setText(getCheckboxTitle());
        // Only the initial state comes from the checked field; later taps change the widget, not
        // the field, and onClick reads the widget.
        checkbox.setChecked(isChecked());
        return view;
    }

    @Override
    public void onClick(View v)
    {
        EICheckableValidateDialogListener listener = getListener();
        if (listener != null) {
            // Any view other than the validate button counts as cancel.
            if (v.equals(getValidateButton())) {
                listener.okWasPressed(this, checkbox.isChecked());
            } else {
                listener.cancelWasPressed(this, checkbox.isChecked());
            }
        }
        // Dismissal happens even when no listener is set.
        dismiss();
    }

    public interface EICheckableValidateDialogListener
    {
        public void okWasPressed(EIDialog dialog, boolean checked);
        public void cancelWasPressed(EIDialog dialog, boolean checked);
    }

}
