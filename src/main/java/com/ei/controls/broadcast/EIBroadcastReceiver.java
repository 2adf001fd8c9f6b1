package com.ei.controls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

/**
 * Receives the session timeout alarm scheduled by EIPreferences: the session is cleaned and marked
 * expired, and the activity on screen, if any, disconnects.
 */
public abstract class EIBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            EIPreferences preferences = EIPreferences.getInstance();
            preferences.cleanSession();
            preferences.setExpired();
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
        EIActivity activity = EIApplication.getApplication().getCurrentActivity();
        if (activity != null) {
            activity.disconnect();
        }
    }
}
