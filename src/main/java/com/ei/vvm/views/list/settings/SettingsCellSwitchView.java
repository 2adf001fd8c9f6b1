/*
 * Settings row with a title and a switch, bound from a SettingsItem that supplies the value,
 * title, tag and event listener. Each bind stores the listener, restores the checked state without
 * reporting it, and then attaches click, touch and checked-change handlers. All three handlers
 * pass this cell and a checked state to the same onSwitch callback, so one tap can produce several
 * reports.
 */
package com.ei.vvm.views.list.settings;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.interfaces.SettingsItemEventListener;
import com.ei.vvm.models.SettingsItem;

public class SettingsCellSwitchView extends EITableCellView implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    private TextView tv;
    private SwitchCompat sSwitch;
    private View separateurView;

    /**
     * Replaced on each bind; the handlers below assume a bind has happened before any interaction.
     */
    private SettingsItemEventListener settingsItemEventListener;

    private GestureDetectorCompat mDetector;

    public SettingsCellSwitchView(Context context) {
        super(context);

        setContentView(R.layout.settings_switch_item);

        tv = (TextView) findViewById(R.id.settings_tv);
        sSwitch = (SwitchCompat) findViewById(R.id.settings_switch);
        separateurView = findViewById(R.id.settings_separateur);
    }

    @Override
    public void fillWithObject(Object object) {
        SettingsItem item = (SettingsItem) object;
        boolean value = item.getValue();

        settingsItemEventListener = item.getSettingsItemEventListener();
        tv.setText(item.getTitle());

        // Set visible on every bind because this cell never hides the separator.
        separateurView.setVisibility(View.VISIBLE);

        // Set while no checked-change listener is attached, so restoring the value reports nothing.
        sSwitch.setOnCheckedChangeListener(null);
        sSwitch.setChecked(value);
        sSwitch.setOnClickListener(this);
        sSwitch.setOnTouchListener(this);
        sSwitch.setOnCheckedChangeListener(this);

        // The item's tag is copied onto the cell, so a listener that receives this cell can read
        // which item it shows.
        setTag(item.getTag());
    }

    @Override
    public void onClick(View v) {
        SwitchCompat switchCompat = (SwitchCompat) v;
        settingsItemEventListener.onSwitch(this, switchCompat.isChecked());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SwitchCompat switchCompat = (SwitchCompat) v;
        settingsItemEventListener.onSwitch(this, switchCompat.isChecked());
        // Returning false leaves the event unconsumed, so the switch still toggles and later fires
        // its click and checked-change handlers. The state reported here is the one before the
        // toggle.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settingsItemEventListener.onSwitch(this, isChecked);
    }
}
