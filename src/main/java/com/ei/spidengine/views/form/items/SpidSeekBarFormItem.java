/*
 * Binds a seek bar form item, with its title and value labels and an integer range and step, to
 * its page data. The SpidItem and SpidInput are kept for the SpidFormItem getters.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.form.item.EISeekBarFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidSeekBarFormItem extends EISeekBarFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    public SpidSeekBarFormItem(final SeekBar seekBar, final TextView seekbarTitle, final TextView seekbarValue,
                               View rootView, int maximum, int min,final int step,SpidItem item, SpidInput input) {
        super(seekBar, seekbarTitle, seekbarValue, rootView, maximum,min,step);
        this.item = item;
        this.input = input;
        // Set in the constructor, so every seek bar built through this class has the flag on from
        // the start, unlike the other Spid form items.
        setIgnoreNoneUserUpdate(true);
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
