package com.ei.vvm.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ei.utils.Phrase;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.AutoPlayActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.activities.LoaderActivity;
import com.ei.vvm.core.ApplicationLogic;

import java.util.Random;

/**
 * Show a notification according to the parameters sent
 */
public class NotificationHelper {

    // notification ID
    public static final int ACTIVATION_SUCCESS = 1;
    /**
     * 0 is the id of the sync-progress notification, which hideSync cancels; each id keeps one
     * notification, so showing it again replaces the one already shown.
     */
    public static final int SYNC = 0;
    public static final int MESSAGES_HAVE_BEEN_SYNCED = 2;
    public static final int SMS_SYNCED = 3;
    /**
     * Only a fixed id for debug; displayDebug posts under random ids, so each debug notification
     * stays next to the others.
     */
    public static final int DEBUG = 99999999;

    // Notification channel
    private final static String NOTIFICATION_CHANNEL_ID = "00001";
    /**
     * These name and description strings are what the system settings show for the channel on
     * Android 8.0 and later.
     */
    private final static String NOTIFICATION_CHANNEL_NAME = "CHANNEL NAME";
    private final static String NOTIFICATION_CHANNEL_DESCRIPTION = "CHANNEL DESCRIPTION";

    /**
     * Display a notification to tell to user to wait voicemails are synced
     *
     * @param context The context of the activity/application
     */
    public static void displaySync(Context context) {
        // No sound here, because sync progress shows again on every sync.
        displayNotification(context, context.getString(R.string.notification_sync_title), context.getString(R.string.notification_sync_text), R.drawable.ic_file_download_white_24dp, SYNC, false, HomeActivity.class);
    }

    /**
     * Hide the notification of displaySync
     *
     * @param context The context of the activity/application
     */
    public static void hideSync(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(SYNC);
    }

    /**
     * Display a notification to tell to user that voicemails have been synced
     * Show a sound or not function of the device configuration
     *
     * @param context  The context of the activity/application
     * @param nameList The names of the senders of the new messages
     */
    public static void displayMessagesHaveBeenSynced(Context context, String[] nameList) {
        // Cancelling first clears both the old summary and the SMS-sync notice, so only the newest
        // summary stays.
        hideMessagesHaveBeenSynced(context);
        int numberOfNewMessages = nameList.length;
        String notificationTitle;
        // An empty list also takes the plural title, filled with the number 0.
        if (numberOfNewMessages == 1) {
            notificationTitle = context.getString(R.string.notification_has_been_sync_title_one);
        } else {
            notificationTitle = context.getString(R.string.notification_has_been_sync_title_multiple);
            notificationTitle = Phrase.from(notificationTitle)
                    .put("number", Integer.toString(numberOfNewMessages))
                    .toString();
        }
        StringBuilder namesTextSB = new StringBuilder();
        String notificationText;
        if (numberOfNewMessages > 0) {
            // A null sender counts as a hidden number and shows the masked-contact text.
            if (nameList[0] == null) {
                namesTextSB.append(context.getString(R.string.home_item_contact_masked));
            } else {
                namesTextSB.append(nameList[0]);
            }
            if (numberOfNewMessages > 1) {
                // The first name is already added above, so the loop skips it and puts ", " before
                // each later name; for three names: "A, B, C".
                boolean doOnce = false;
                for (String name : nameList) {
                    if (!doOnce) {
                        doOnce = true;
                    } else {
                        namesTextSB.append(", ");
                        if (name == null) {
                            namesTextSB.append(context.getString(R.string.home_item_contact_masked));
                        } else {
                            namesTextSB.append(name);
                        }
                    }
                }
            }
        }
        notificationText = namesTextSB.toString();
        // Tapping this opens AutoPlayActivity, and it may sound or vibrate according to the ringer
        // mode.
        displayNotification(context, notificationTitle, notificationText, R.drawable.ic_launcher, MESSAGES_HAVE_BEEN_SYNCED, true, AutoPlayActivity.class);
    }

    /**
     * Hide the notification of displayMessageHaveBeenSynced
     *
     * @param context The context of the activity/application
     */
    public static void hideMessagesHaveBeenSynced(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MESSAGES_HAVE_BEEN_SYNCED);
        // The SMS-sync notice is cleared too, since the synced-messages summary replaces it.
        mNotificationManager.cancel(SMS_SYNCED);
    }

    /**
     * Display a notification to tell to user that go to the home screen to continue
     * Show a sound or not function of the device configuration
     *
     * @param context The context of the activity/application
     */
    public static void displayActivationSuccess(Context context) {
        displayNotification(context, context.getString(R.string.notification_active_title), context.getString(R.string.notification_active_text), R.drawable.ic_announcement_white_24dp, ACTIVATION_SUCCESS, true, LoaderActivity.class);
    }

    public static void displaySmsSyncReceived(Context context) {
        displayNotification(context, context.getString(R.string.notification_sms_sync_title), context.getString(R.string.notification_sms_sync_text), R.drawable.ic_announcement_white_24dp, SMS_SYNCED, false, HomeActivity.class);
    }

    /**
     * Display a notification that is for debug
     *
     * @param context The context of the activity/application
     */
    public static void displayDebug(Context context, String title, String text) {
        if (ApplicationLogic.getInstance(context).displayDebugEnvironement()) {
            // A random id keeps debug notifications from replacing each other; it can clash with a
            // fixed id now and then.
            displayNotification(context, title, text, R.drawable.ic_announcement_white_24dp, new Random().nextInt(), false, LoaderActivity.class);
        }
    }

    /**
     * Display a notification
     *
     * @param context      The context of the activity/application
     * @param title        The title of the notification
     * @param text         The text of the notification
     * @param icon         The icon of the notification
     * @param ID           The id of the notification
     * @param playSound    True if you want to display sound
     * @param targetActivity The callback activity
     */
    private static void displayNotification(Context context, String title, String text, int icon, int ID, boolean playSound, Class<?> targetActivity) {
        displayLolipopPlusNotification(context, title, text, icon, ID, playSound, targetActivity);
    }

    /**
     * Display a notification for Lolipop 5.0+ device
     *
     * @param context      The context of the activity/application
     * @param title        The title of the notification
     * @param text         The text of the notification
     * @param icon         The icon of the notification
     * @param ID           The id of the notification
     * @param playSound    True if you want to display sound
     * @param targetActivity The callback activity
     */
    private static void displayLolipopPlusNotification(Context context, String title, String text, int icon, int ID, boolean playSound, Class<?> targetActivity) {

        int color = context.getResources().getColor(R.color.primary);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(color);

        // Stays 0 in silent mode or when playSound is false, so the notification posts without
        // defaults.
        int notficationModes = 0;
        if (playSound) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    notficationModes = Notification.DEFAULT_VIBRATE;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    notficationModes = Notification.DEFAULT_SOUND;
                    break;
                default:
                    break;
            }
        }

        if (notficationModes != 0)
            mBuilder.setDefaults(notficationModes);

        // Creates an explicit intent for an Activity in your app
        Intent targetIntent = new Intent(context, targetActivity);

        // This ensures that navigating backward from the Activity leads out of your app to the Home screen rather than target activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(targetActivity);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(targetIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent slot per target stack, and its extras are replaced each time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // create notification channel for API 26 (android 8.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(ID, mBuilder.build());
    }
}
