package com.ei.vvm.interfaces;

import com.ei.vvm.views.list.settings.SettingsCellSwitchView;

/**
 * Called when a settings switch changes; isChecked is its new state.
 */
public interface SettingsItemEventListener {
    void onSwitch(SettingsCellSwitchView view, boolean isChecked);
}
