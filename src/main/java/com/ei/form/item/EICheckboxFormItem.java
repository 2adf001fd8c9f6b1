/*
 * Form item around a CheckBox whose value is its checked state. Each check change is forwarded to
 * every registered EIFormItemListener, and saveValue and setValueFrom carry the state between
 * items as a Boolean in the raw restore value. Error state is mirrored onto the widget when it
 * implements EIStateErrorInterface.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ei.views.EIStateErrorInterface;

public class EICheckboxFormItem extends EIGenericFormItem implements EIWidgetInterface<CheckBox>, EIFormItemEditableInterface {
    private final CheckBox checkbox;

    public EICheckboxFormItem(CheckBox checkbox, View layout) {
        super(layout, null);
        this.checkbox = checkbox;

        // getListeners is read on each change, so listeners added after construction are also
        // notified.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (EIFormItemListener eiFormItemListener : getListeners())
                    eiFormItemListener.onItemValueChanged(isChecked);
            }
        });
    }

    @Override
    public Object getObject() {
        // Returns the CheckBox itself, whereas getValue returns the checked Boolean.
        return checkbox;
    }

    public Boolean isChecked() {
        return checkbox.isChecked();
    }

    @Override
    public CheckBox getWidget() {
        return checkbox;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // sameItem must have run saveValue first: the cast expects a Boolean, and a null value
        // cannot be unboxed into setChecked.
        getWidget().setChecked((Boolean) sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(isChecked());
    }

    @Override
    public boolean isEmpty() {
        // A checkbox always holds a value, so it never counts as empty.
        return false;
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);

        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        return getWidget() instanceof EIStateErrorInterface ?
                ((EIStateErrorInterface) getWidget()).isInError() :
                super.isInError();
    }

    @Override
    public Object getValue() {
        return getWidget().isChecked();
    }
}
