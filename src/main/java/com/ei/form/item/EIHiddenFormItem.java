/*
 * Field with no view of its own that carries a string through validation, save and restore,
 * exposing the same string as both its object and its value.
 */
package com.ei.form.item;

@SuppressWarnings("unused")
public class EIHiddenFormItem extends EIGenericFormItem {

    private String hiddenValue;

    public EIHiddenFormItem(String value){
        super(null);
        hiddenValue = value;
    }

    public String getHiddenValue() {
        return hiddenValue;
    }

    public void setHiddenValue(String hiddenValue) {
        this.hiddenValue = hiddenValue;
    }

    @Override
    public Object getObject() {
        return getHiddenValue();
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Copies the other item's current value rather than its saved raw value; String.valueOf
        // turns a null value into the text "null".
        setHiddenValue(String.valueOf(sameItem.getValue()));
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getHiddenValue());
    }



    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        return getHiddenValue().trim().length() == 0;
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
    }

    @Override
    public boolean isInError() {
        return super.isInError();
    }

    @Override
    public Object getValue() {
        return getHiddenValue();
    }
}
