/*
 * Schedules and cancels RTC_WAKEUP broadcast alarms through AlarmManager. Each alarm is held by a
 * PendingIntent, which is matched by request code plus the intent's action, data, type, component
 * and categories. So scheduling and cancelling must pass the same alarmId and an equivalent
 * intent. The overloads without an id share ALARM_ID.
 */
package com.ei.controls.broadcast;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ei.EIApplication;
import com.ei.compatibility.DeviceCapacities;
import com.ei.utils.Log;

public class EIBroadcastScheduler {

    public static final int ALARM_ID = 205;

    /**
     * A new alarm with an equivalent intent replaces one already pending, because both resolve to
     * one PendingIntent.
     */
    public static void scheduleAlarm(Intent alarmIntent, long triggerAt) {
        scheduleAlarm(alarmIntent, triggerAt, ALARM_ID);
    }

    // Uses an exact alarm on KitKat and later, where set() is inexact.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleAlarm(Intent alarmIntent, long triggerAt, int alarmId) {

        Context context = EIApplication.getResourcesContext();
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Every scheduled intent must have a unique ID. Otherwise the PendingIntent is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, 0);

        // triggerAt is wall-clock milliseconds. From KitKat on, set() may be delayed, so setExact
        // keeps the requested time.
        if (DeviceCapacities.isPostOrEqualsApi(Build.VERSION_CODES.KITKAT)) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }

        Log.v("Register alarm " + alarmIntent.toString() + " when in millis " + triggerAt);

    }

    public static void cancelAlarm(Intent alarmIntent) {
        cancelAlarm(alarmIntent, ALARM_ID);
    }

    /**
     * Intent extras are ignored when matching, and flags 0 return any existing PendingIntent
     * unchanged.
     */
    public static void cancelAlarm(Intent alarmIntent, int alarmId) {

        Context context = EIApplication.getResourcesContext();
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Every scheduled intent must have a unique ID. Otherwise the PendingIntent is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, 0);

        mAlarmManager.cancel(pendingIntent);

        Log.v("Canceling alarm " + alarmIntent.toString());

    }
}
