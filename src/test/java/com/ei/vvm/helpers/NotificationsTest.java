/*
 * Adds a contact named Alice for 0611223344, then opens home, which brings up the activation
 * notification. The tests read what was posted through the NotificationManager shadow: the title
 * and text extras, and the class of the activity that each notification's tap starts. They follow
 * a voicemail from its deposit through the SYNC notice, the sync in progress, and the
 * new-voicemail notification, to the AutoPlay screen that it opens.
 */
package com.ei.vvm.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.AutoPlayActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.activities.LoaderActivity;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.host.Host;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications of activation, SYNC notices, syncs and new voicemails, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Mailbox mailbox;

    @Before
    public void provision() {
        mailbox = new Mailbox();
        // The contact lets the voicemail notification show the caller's name instead of the
        // number.
        mailbox.contacts.add("Alice", "0611223344", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        mailbox.home();
    }

    @After
    public void stop() {
        mailbox.platform.stop();
    }

    private Notification shown(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification notification, String key) {
        // If the key is absent, getCharSequence gives null and toString throws, which fails the
        // test.
        return notification.extras.getCharSequence(key).toString();
    }

    /** The screen the notification's tap starts. */
    private static Intent opens(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A PendingIntent may hold several intents, as a back stack does; the last one is the
        // activity brought to the front. With only one intent, that intent is the one used.
        return intents[intents.length - 1];
    }

    @Test
    public void activationSyncNoticeAndNewVoicemailNotifyAndOpenTheirScreens() throws Exception {
        Notification active = shown(NotificationHelper.ACTIVATION_SUCCESS);
        assertEquals(context.getString(R.string.notification_active_title), text(active, Notification.EXTRA_TITLE));
        assertEquals(LoaderActivity.class.getName(), opens(active).getComponent().getClassName());

        // The operator's deposit is followed by a SYNC notice, so both the notice notification and
        // the in-progress SYNC notification are up before awaitSync.
        mailbox.operator.deposit("0611223344", new Date(), 3, new byte[] {1});

        Notification notice = shown(NotificationHelper.SMS_SYNCED);
        assertEquals(context.getString(R.string.notification_sms_sync_text), text(notice, Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(), opens(notice).getComponent().getClassName());
        Notification syncing = shown(NotificationHelper.SYNC);
        assertEquals(context.getString(R.string.notification_sync_text), text(syncing, Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(), opens(syncing).getComponent().getClassName());

        mailbox.awaitSync();

        // When the sync ends, the SYNC notification is removed and the new-voicemail notification
        // takes its place.
        assertNull(shown(NotificationHelper.SYNC));
        Notification voicemail = shown(NotificationHelper.MESSAGES_HAVE_BEEN_SYNCED);
        assertEquals("Alice", text(voicemail, Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.notification_has_been_sync_title_one), text(voicemail, Notification.EXTRA_TITLE));
        Intent autoPlay = opens(voicemail);
        assertEquals(AutoPlayActivity.class.getName(), autoPlay.getComponent().getClassName());
        // Built with the notification's intent, AutoPlayActivity leads on to HomeActivity and
        // leaves the auto-play flag false.
        Activity screen = Host.follow(Robolectric.buildActivity(AutoPlayActivity.class, autoPlay).setup().get());
        assertTrue(screen instanceof HomeActivity);
        assertFalse(ApplicationLogic.getInstance(context).getAutoPlay());
    }

    @Test
    public void severalNewVoicemailsAreCountedAndNamedHiddenCallersMasked() throws Exception {
        mailbox.platform.deposit("0611223344", new Date(), 3, new byte[] {1});
        // A null caller is a hidden number, which is shown with the masked-contact label.
        mailbox.platform.deposit(null, new Date(), 4, new byte[] {2});

        Host.launch();
        mailbox.awaitSync();

        Notification voicemail = shown(NotificationHelper.MESSAGES_HAVE_BEEN_SYNCED);
        assertNotNull(voicemail);
        // With two voicemails, the title gives the count, and the text joins the callers with ",
        // ": here Alice, then the masked label.
        assertEquals("2 new voicemails", text(voicemail, Notification.EXTRA_TITLE));
        assertEquals("Alice, " + context.getString(R.string.home_item_contact_masked), text(voicemail, Notification.EXTRA_TEXT));
    }
}
