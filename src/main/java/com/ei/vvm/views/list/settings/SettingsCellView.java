/*
 * Plain settings row that inflates a single-text layout once and, on each bind, shows the bound
 * SettingsItem's title; the cast expects a SettingsItem.
 */
package com.ei.vvm.views.list.settings;

import android.content.Context;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.models.SettingsItem;

public class SettingsCellView extends EITableCellView {

    private TextView textView;

    public SettingsCellView(Context context) {
        super(context);

        setContentView(R.layout.settings_item);

        textView = (TextView) findViewById(R.id.settings_tv);
    }

    @Override
    public void fillWithObject(Object object) {
        SettingsItem item = (SettingsItem) object;
        textView.setText(item.getTitle());
    }
}
