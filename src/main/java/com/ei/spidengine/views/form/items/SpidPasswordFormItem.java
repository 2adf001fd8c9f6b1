/*
 * Binds a password form item to its page data: the edit field, title and root view go to the
 * parent, and the SpidItem and SpidInput are kept and returned unchanged through SpidFormItem.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.item.EIPasswordFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidPasswordFormItem extends EIPasswordFormItem implements SpidFormItem{

    private SpidItem item;
    private SpidInput input;

    /**
     * Item and input are stored as given, with no null check.
     */
    public SpidPasswordFormItem(EditText editText, TextView titleText, View rootView,SpidItem item, SpidInput input){
        super(editText,titleText,rootView);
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
