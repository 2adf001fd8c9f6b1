/*
 * Binds a date chooser form item, whose date is shown in a TextView, to the page data it came
 * from. The parent gets the two views, while the SpidItem and SpidInput stay here for the
 * SpidFormItem getters.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.form.item.EIDateChooserFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidDateChooserFormItem extends EIDateChooserFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    public SpidDateChooserFormItem(TextView dateTextView, View rootView, SpidItem item, SpidInput input){
        super(dateTextView,rootView);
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
