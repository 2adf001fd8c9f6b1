/*
 * On each received broadcast, restarts sync when ApplicationLogic.IsSyncNeeded is set and a
 * network is available. When the device is abroad, sync starts only if Wi-Fi is available.
 */
package com.ei.vvm.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.helpers.NetworkHelper;

public class InternetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any Throwable from the checks or the sync falls back to Sync(false).
        try {
            if (ApplicationLogic.IsSyncNeeded) {
                if (NetworkHelper.isNetworkAvailable(context)) {
                    if (NetworkHelper.isAbroad(context)) {
                        if (NetworkHelper.isWifiAvailible(context)) {
                            // Both branches clear the last-sync record before calling
                            // automaticSync(true).
                            ApplicationLogic.getInstance(context).clearLastSync();
                            ApplicationLogic.getInstance(context).automaticSync(true);
                        }
                    } else {
                        ApplicationLogic.getInstance(context).clearLastSync();
                        ApplicationLogic.getInstance(context).automaticSync(true);
                    }
                }
            }
        } catch (Throwable tr) {
            ApplicationLogic.getInstance(context).Sync(false);
            tr.getMessage();
        }
    }
}
