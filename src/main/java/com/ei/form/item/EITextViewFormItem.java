/*
 * Display-only form field around a TextView: it offers getText and setInputText for the shown text
 * but reports null as both object and value, never counts as empty, and does nothing on save and
 * restore, so any requirements added to it see null.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

@SuppressWarnings("unused")
public class EITextViewFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView> {

    protected final TextView textView;

    public EITextViewFormItem(TextView title, TextView input, View layout) {
        super(layout, title);
        this.textView = input;
    }

    /**
     * No title, so getTitle() returns null.
     */
    public EITextViewFormItem(TextView input, View layout) {
        super(layout);
        this.textView = input;
    }

    public String getText() {
        return this.textView.getText().toString();
    }

    public void setInputText(String inputText) {
        this.textView.setText(inputText);
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public TextView getWidget(){
        return textView;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {

    }

    @Override
    public void saveValue() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Object getValue(){
        return null;   // No user input :(
    }
}
