/*
 * Defines the app's broadcast action strings, plus one sender per action that broadcasts an Intent
 * carrying only that action and no extras. A receiver must filter on the same constant to get the
 * event, and learns only that it happened. ANDROID_VOLUME_CHANGED_ACTION has no sender here; it
 * names a platform action rather than one of the app's own.
 */
package com.ei.vvm.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * A Helper used to send events.
 */
public class IntentsHelper {

    /**
     * Actions carry a package-style prefix so they do not collide with other apps' action names.
     */
    public static final String MESSAGES_HAVE_BEEN_SYNCED = "com.ei.vvm.MESSAGES_HAVE_BEEN_SYNCED";

    public static final String MESSAGE_MANAGER_READY = "com.ei.vvm.MESSAGE_MANAGER_READY";

    /**
     * Broadcast by sendSmsStatusHaveBeenReceived; the subscription action below is broadcast by
     * sendSmsSubscriptionHaveBeenReceived.
     */
    public static final String SMS_STATUS_HAVE_BEEN_RECEIVED = "com.ei.vvm.SMS_STATUS_HAVE_BEEN_RECEIVED";

    public static final String SMS_SUBSCRIPTION_HAVE_BEEN_RECEIVED = "com.ei.vvm.SMS_SUBSCRIPTION_HAVE_BEEN_RECEIVED";

    /**
     * MEDIA_PLAY and MEDIA_STOP are broadcast by sendMediaPlaying and sendMediaStopped
     * respectively.
     */
    public static final String MEDIA_PLAY = "com.ei.vvm.MEDIA_PLAY";

    public static final String MEDIA_STOP = "com.ei.vvm.MEDIA_STOP";

    public static final String CONNECTION_FAILED = "com.ei.vvm.CONNECTION_FAILED";

    public static final String SYNC_FINISHED = "com.ei.vvm.SYNC_FINISHED";

    /*Audio play*/
    public static final String ANDROID_VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";


    public static void sendMessagesHaveBeenSynced(Context context) {

        Intent intent = new Intent(MESSAGES_HAVE_BEEN_SYNCED);
        // sendBroadcast returns at once; receivers run later, so the caller cannot count on them
        // having handled the event.
        context.sendBroadcast(intent);
    }

    public static void sendMessageManagerReady(Context context) {

        Intent intent = new Intent(MESSAGE_MANAGER_READY);
        context.sendBroadcast(intent);
    }

    public static void sendSmsStatusHaveBeenReceived(Context context) {
        Intent intent = new Intent(SMS_STATUS_HAVE_BEEN_RECEIVED);
        context.sendBroadcast(intent);
    }

    public static void sendSmsSubscriptionHaveBeenReceived(Context context) {
        Intent intent = new Intent(SMS_SUBSCRIPTION_HAVE_BEEN_RECEIVED);
        context.sendBroadcast(intent);
    }

    public static void sendConnectionFailed(Context context) {
        Intent intent = new Intent(CONNECTION_FAILED);
        context.sendBroadcast(intent);
    }

    public static void sendSyncFinished(Context context) {
        Intent intent = new Intent(SYNC_FINISHED);
        context.sendBroadcast(intent);
    }

    public static void sendMediaPlaying(Context context) {
        Intent intent = new Intent(MEDIA_PLAY);
        context.sendBroadcast(intent);
    }

    public static void sendMediaStopped(Context context) {
        Intent intent = new Intent(MEDIA_STOP);
        context.sendBroadcast(intent);
    }

}
