/*
 * Binds a checkbox form item to the page data it was built from: the constructor hands the
 * checkbox and root view to the parent and keeps the SpidItem and SpidInput, which the
 * SpidFormItem getters return unchanged.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.CheckBox;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidCheckboxFormItem extends EICheckboxFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    public SpidCheckboxFormItem(CheckBox checkbox, View rootView, SpidItem item, SpidInput input){
        super(checkbox,rootView);
        this.item = item;
        this.input = input;
    }

    @Override
    public SpidInput getSpidInput() {
        return input;
    }

    @Override
    public SpidItem getSpidItem() {
        return item;
    }
}
