/*
 * Binds a hidden form item, which has no view and is built from a fixed string value, to its
 * SpidItem and SpidInput so form code can read them back.
 */
package com.ei.spidengine.views.form.items;

import com.ei.form.item.EIHiddenFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidHiddenFormItem extends EIHiddenFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    public SpidHiddenFormItem(String value, SpidItem item, SpidInput input){
        super(value);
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
