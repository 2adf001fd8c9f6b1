/*
 * Form field wrapping an EditText whose text, as a String, is both the object checked by
 * requirements and the value. Every text change notifies the form item listeners, clicking the
 * title moves focus to the field, and the keyboard hooks show or hide the soft keyboard for it.
 * applyType maps an EIInputType onto Android input type flags. Saving stores the text, and
 * restoring sets it, which in turn fires the change listeners. Error state is mirrored onto the
 * widget and the title when they implement EIStateErrorInterface.
 */
package com.ei.form.item;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.utils.KeyboardUtils;
import com.ei.utils.Log;
import com.ei.views.EIStateErrorInterface;

@SuppressWarnings("unused")
public class EITextInputFormItem extends EIGenericFormItem implements EIWidgetInterface<EditText>,
        EIFormItemEditableInterface {

    public enum EIInputType {
        DEFAULT,
        LOGIN,
        PASSWORD,
        DECIMAL,
        EMAIL,
        NUMERIC,
        MULTILINE,
        NUMERIC_PASSWORD,
        PHONE,
    }

    public EITextInputFormItem(final EditText editText, TextView title, View layout) {
        super(layout, title);
        this.editText = editText;

        // The title is optional; without one, there is nothing to tap to focus the field.
        if (title != null){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                }
            });
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                for(EIFormItemListener listener : EITextInputFormItem.this.getListeners()){
                    // Passes the live Editable rather than a String copy, and runs for
                    // programmatic setText calls as well as for typing.
                    listener.onItemValueChanged(s);
                }
            }
        });
    }

    public String getInputText() {
        return this.editText.getText().toString();
    }

    public void setInputText(String inputText) {
        this.editText.setText(inputText);
    }

    @Override
    public Object getObject() {
        return this.editText.getText().toString();
    }

    @Override
    public EditText getWidget(){
        return editText;
    }

    protected final EditText editText;

	protected boolean multiline = false;

	public boolean isMultiline() {
        return multiline;
    }

	public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the other item's raw value to be the String stored by saveValue.
        setInputText((String)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getInputText());
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        return this.editText.getText().toString().trim().length() == 0;
    }

    @Override
    public boolean isInError() {
        return (getWidget() instanceof EIStateErrorInterface)
                ? ((EIStateErrorInterface) getWidget()).isInError()
                : super.isInError();
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public Object getValue(){
        return getInputText();
    }

    @Override
    public void showInputMethod(){
        // Focus comes first, so the keyboard that opens is attached to this field.
        getWidget().requestFocus();
        KeyboardUtils.showKeyboard(getWidget());
    }

    @Override
    public void hideInputMethod(){
        KeyboardUtils.hideKeyboard(getWidget());
    }

    @Override
    public EIInputMethod getInputMethod(){
        return EIInputMethod.KEYBOARD;
    }

    public void applyType(EIInputType type) {
        if (getWidget() == null) {
            Log.e("Input has been inflated, unable to applyType");
            return;
        }
        // Each case replaces the whole input type rather than adding to the current one.
        switch(type){
            case PHONE:
                getWidget().setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case PASSWORD:
                getWidget().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case LOGIN:
                // LOGIN uses the visible password variation, so the typed text stays readable.
                getWidget().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case NUMERIC:
                // The signed flag allows a leading minus sign.
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case DECIMAL:
                // The decimal flag allows a decimal point, but without the signed flag a minus
                // sign is not accepted.
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case MULTILINE:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // Lifts any line cap so the field grows with its content.
                getWidget().setMaxLines(Integer.MAX_VALUE);
                break;
            case NUMERIC_PASSWORD:
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case EMAIL:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // Leaves the input type set in the layout untouched.
            case DEFAULT:
                // Intentional no-op
                break;
        }
    }
}
