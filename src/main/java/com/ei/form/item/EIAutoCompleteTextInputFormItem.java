/*
 * Form item wrapping an AutoCompleteTextView: reading and writing text, getObject and the
 * emptiness check all go straight to the widget's current text. A title, when given, is made
 * clickable and moves focus into the input.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public class EIAutoCompleteTextInputFormItem extends EITextInputFormItem {
    protected final AutoCompleteTextView autoCompleteTextView;

    /**
     *
     * @param autoCompleteTextView the input widget
     * @param title null if not used
     * @param layout may be the parent
     */
    public EIAutoCompleteTextInputFormItem(AutoCompleteTextView autoCompleteTextView, TextView title, View layout) {
        super(autoCompleteTextView, title, layout);
        this.autoCompleteTextView = autoCompleteTextView;

        // The title is optional; a null title gets no focus handler.
        if (title != null)
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EIAutoCompleteTextInputFormItem.this.autoCompleteTextView.requestFocus();
                }
            });
    }

    @Override
    public String getInputText() {
        return autoCompleteTextView.getText().toString();
    }

    @Override
    public void setInputText(String inputText) {
        autoCompleteTextView.setText(inputText);
    }

    @Override
    public Object getObject() {
        return autoCompleteTextView.getText().toString();
    }

    @Override
    public AutoCompleteTextView getWidget() {
        return autoCompleteTextView;
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only input counts as empty: for example "  " trims to length 0 and returns
        // true.
        return autoCompleteTextView.getText().toString().trim().length() == 0;
    }
}
