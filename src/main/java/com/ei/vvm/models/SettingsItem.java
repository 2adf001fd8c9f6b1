/*
 * Holds one settings row: its title and the Context it belongs to, plus a boolean value and an
 * event listener when the four-argument constructor is used. The value and listener are set only
 * by that constructor. The tag has a setter and starts at zero.
 */
package com.ei.vvm.models;

import android.content.Context;

import com.ei.vvm.interfaces.SettingsItemEventListener;

public class SettingsItem {
    private String title;
    private Context context;
    private boolean value;
    private SettingsItemEventListener settingsItemEventListener;
    private int tag;


    public SettingsItem(Context context,String title) {
        this.title = title;
        this.context = context;
    }

    public SettingsItem(Context context,String title, boolean value, SettingsItemEventListener settingsItemEventListener) {
        this.title = title;
        this.context = context;
        this.value = value;
        this.settingsItemEventListener = settingsItemEventListener;
    }

    public Context getcontext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public SettingsItemEventListener getSettingsItemEventListener() {
        return settingsItemEventListener;
    }

    public boolean getValue() {
        return value;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
