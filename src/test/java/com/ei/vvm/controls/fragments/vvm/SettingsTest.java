/*
 * Opens the settings screen from home through the drawer before each test. Each test then flips a
 * switch and checks what follows: the settings kept after App.start and a new launch, auto-sync
 * off, delete confirmation off, or TLS on. switchOf finds a row by its title text and returns the
 * SwitchCompat in that row, so all checks go through the views the user sees.
 */
package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.ei.vvm.App;
import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.host.Host;

import java.util.ArrayList;
import java.util.Date;

import javax.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: its switches persist and take effect; its call row dials the voicemail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Mailbox mailbox;
    private Activity settings;

    @Before
    public void openSettings() {
        mailbox = new Mailbox();
        // Every test starts on a settings screen opened through the drawer's settings entry.
        settings = Mailbox.menu(mailbox.home(), context.getString(R.string.menu_parametres));
    }

    @After
    public void stop() {
        mailbox.platform.stop();
    }

    private SwitchCompat switchOf(Activity screen, int title) {
        // The parent of the title's TextView is taken as the row. The switch must be inside that
        // same parent, or findViewById returns null and the cast gives a null switch.
        View row = (View) Mailbox.find(screen.getWindow().getDecorView(), context.getString(title)).getParent();
        return (SwitchCompat) row.findViewById(R.id.settings_switch);
    }

    @Test
    public void switchesPersistAcrossARestartAndTheCallRowDials() {
        // The defaults are auto-sync on, delete confirmation on, and TLS off; each click below
        // flips one of them.
        assertTrue(switchOf(settings, R.string.settings_vvm).isChecked());
        assertTrue(switchOf(settings, R.string.settings_deleteconfirm).isChecked());
        assertFalse(switchOf(settings, R.string.settings_tls).isChecked());

        switchOf(settings, R.string.settings_vvm).performClick();
        switchOf(settings, R.string.settings_deleteconfirm).performClick();
        switchOf(settings, R.string.settings_tls).performClick();
        Mailbox.tap(settings.getWindow().getDecorView(), context.getString(R.string.settings_appel));

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // call row uses tel:777.
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777", dial.getDataString());

        // The views are rebuilt after the restart, so the flipped states must come from the stored
        // settings.
        App.start();
        Activity again = Mailbox.menu(Host.launch(), context.getString(R.string.menu_parametres));
        assertFalse(switchOf(again, R.string.settings_vvm).isChecked());
        assertFalse(switchOf(again, R.string.settings_deleteconfirm).isChecked());
        assertTrue(switchOf(again, R.string.settings_tls).isChecked());
        // The stored flag is also read back through ApplicationLogic, not only through the switch.
        assertFalse(ApplicationLogic.getInstance(context).getDeleteConfirm());
    }

    @Test
    public void autoSyncOffLeavesANewVoicemailOnTheServer() throws Exception {
        switchOf(settings, R.string.settings_vvm).performClick();

        // After operator.deposit, a SYNC notice follows (see NotificationsTest). With auto-sync
        // off, neither it nor the launch starts a sync: no SYNC notification, the message stays
        // unseen on the server, and the list is empty.
        mailbox.operator.deposit("0611223344", new Date(), 3, new byte[] {1});
        Activity home = Host.launch();

        assertFalse(ApplicationLogic.getInstance(context).getIfSyncInProgress());
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.SYNC));
        assertFalse(mailbox.platform.inbox().get(0).isSet(Flags.Flag.SEEN));
        assertTrue(Host.texts(home.getWindow().getDecorView(), new ArrayList<String>())
                .contains(context.getString(R.string.home_item_no_messages_text)));
    }

    @Test
    public void deleteConfirmOffDeletesAVoicemailWithoutAsking() throws Exception {
        switchOf(settings, R.string.settings_deleteconfirm).performClick();
        // platform.deposit places the message on the server; the launch's sync, waited for by
        // awaitSync, brings it into the list.
        mailbox.platform.deposit("0611223344", new Date(), 3, new byte[] {1});
        Activity home = Host.launch();
        mailbox.awaitSync();
        // The latest dialog is kept; a confirmation dialog would make getLatestDialog return a
        // different one.
        Dialog before = ShadowDialog.getLatestDialog();

        Mailbox.click(home.getWindow().getDecorView(), "0611223344");
        home.findViewById(R.id.home_item_button_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The same latest dialog means no confirmation was shown, and the empty-list text shows
        // that the voicemail was deleted.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNotNull(Mailbox.find(home.getWindow().getDecorView(), context.getString(R.string.home_item_no_messages_text)));
    }

    @Test
    public void tlsOnRequiresStartTlsWhichTheMailboxLacks() {
        switchOf(settings, R.string.settings_tls).performClick();

        Host.launch();
        mailbox.awaitSync();

        // With TLS on, the sync ends in the data-connection-failed dialog, and no SYNC
        // notification is left behind.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Mailbox.find(dialog.getWindow().getDecorView(), context.getString(R.string.data_connection_failed_title)));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.SYNC));
    }
}
