/*
 * Form field backed by an EIRadioGroup, whose selected item is the object given to requirements
 * and whose toString() is the value. Typed selection listeners are bridged onto the group, and
 * each bridged selection also notifies the form item listeners. Saving stores the selected
 * position, and restoring selects that position again. Error state is mirrored onto the group and
 * the title when they implement EIStateErrorInterface.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ei.views.EIRadioGroup;
import com.ei.views.EIStateErrorInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class EIRadioGroupFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<RadioGroup>, EIFormItemEditableInterface{

    public interface OnItemSelectedListener<T1> {
        void onItemSelected(T1 item);
    }

    protected final EIRadioGroup eiRadioGroup;
    protected final List<RadioButton> radioButtonsList = new ArrayList<>();

    public EIRadioGroupFormItem(EIRadioGroup eiRadioGroup, TextView title, View layout) {
        super(layout, title);
        this.eiRadioGroup = eiRadioGroup;
    }

    @Override
    public EIRadioGroup getWidget(){
        return eiRadioGroup;
    }

    @Override
    public Object getObject() {
        return this.eiRadioGroup.getSelectedItem();
    }

    /**
     * A null listener registers nothing; form item listeners are notified only from inside this
     * wrapper, so they hear of selections only after a typed listener has been set.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
        if (listener != null ){
            eiRadioGroup.addOnItemSelectedListener(new EIRadioGroup.OnItemSelectedListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(Object object) {
                    // Unchecked cast: the group's items must be of type T, or a ClassCastException
                    // arises where the caller uses them.
                    listener.onItemSelected((T)object);
                    for(EIFormItemListener eiFormItemListener : EIRadioGroupFormItem.this.getListeners()){
                        eiFormItemListener.onItemValueChanged(getValue());
                    }
                }
            });
        }
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the other item's raw value to be the Integer position stored by saveValue.
        getWidget().setSelection((Integer)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getWidget().getSelectedItemPosition());
    }

    @Override
    public boolean isEmpty() {
        return this.getObject() == null;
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
    public boolean isInError() {
        // The widget's own error state takes precedence over the stored flag when the widget
        // tracks one.
        return (getWidget() instanceof EIStateErrorInterface)
                ? ((EIStateErrorInterface) getWidget()).isInError()
                : super.isInError();
    }

    @Override
    public Object getValue(){
        return getWidget().getSelectedItem().toString();
    }
}
