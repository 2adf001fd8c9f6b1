/*
 * Form field backed by a Spinner whose selected item, cast to T, is the object for requirements
 * and whose toString() is the value. A typed selection listener is installed on the spinner, and
 * each accepted selection also notifies the form item listeners. A one-shot ignore flag can
 * swallow the next selection callback. Saving stores the selected position, and restoring selects
 * it again.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

@SuppressWarnings("unused")
public class EISpinnerFormItem<T> extends
        EIGenericFormItem implements EIWidgetInterface<Spinner>, EIFormItemEditableInterface {

    public interface OnItemSelectedListener<T1> {
        void onItemSelected(T1 item);
    }

    protected final Spinner spinner;

    public EISpinnerFormItem(Spinner spinner, TextView title, View layout) {
        super(layout, title);
        this.spinner = spinner;
    }

    /**
     * One-shot flag: the next onItemSelected callback is consumed and the flag cleared, and no
     * listener is called.
     */
    boolean ignoreNextInput = false;

    public void setIgnoreNextInput(boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
    }

    /**
     * No title, so the error-state checks on getTitle() see null and skip it.
     */
    public EISpinnerFormItem(Spinner spinner, View layout) {
        this(spinner, null, layout);
    }

    @Override
    public Spinner getWidget(){
        return spinner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getObject() {
        return (T)spinner.getSelectedItem();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
        setOnItemSelectedListener(listener, false);
    }

    /**
     * Replaces any listener already on the spinner, since AdapterView keeps only one;
     * ignoreFirstInput overwrites whatever ignoreNextInput held before.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener, boolean ignoreFirstInput) {
        ignoreNextInput = ignoreFirstInput;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                if (ignoreNextInput){
                    ignoreNextInput = false;
                }   else{
                    @SuppressWarnings("unchecked")
                    T selItem = (T) parent.getItemAtPosition(position);
                    listener.onItemSelected(selItem);
                    for(EIFormItemListener eiFormItemListener : EISpinnerFormItem.this.getListeners()){
                        eiFormItemListener.onItemValueChanged(getValue());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the raw value saved by another spinner item's saveValue, which is an Integer
        // position.
        getWidget().setSelection((Integer)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getWidget().getSelectedItemPosition());
    }

    @Override
    public boolean isEmpty() {
        // Empty when the spinner reports no selected item, as with an empty adapter.
        return this.getObject() == null;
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
        return getObject().toString();
    }
}
