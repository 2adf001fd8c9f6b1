/*
 * Binds a generic spinner form item to its page data. The type parameter T passes straight to the
 * parent, and the SpidItem and SpidInput are stored and returned by the SpidFormItem getters.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.Spinner;

import com.ei.form.item.EISpinnerFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidSpinnerFormItem<T> extends EISpinnerFormItem<T> implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    public SpidSpinnerFormItem(Spinner spinner, View rootView, SpidItem item, SpidInput input){
        super(spinner,rootView);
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
