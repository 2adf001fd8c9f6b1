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
import com.ei.vvm.R;
import com.ei.vvm.Ready;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.host.Host;
import com.ei.vvm.stubs.Contacts;
import com.ei.vvm.stubs.Operator;
import com.ei.vvm.stubs.VoicemailPlatform;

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
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screen: its switches persist and take effect; its call row dials the voicemail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final VoicemailPlatform platform = new VoicemailPlatform("0612345678", "secret");
    private Operator operator;
    private Activity settings;

    @Before
    public void openSettings() {
        operator = Ready.operator(platform);
        settings = Ready.menu(Ready.home(operator), context.getString(R.string.menu_parametres));
    }

    @After
    public void stop() {
        platform.stop();
    }

    private SwitchCompat switchOf(Activity screen, int title) {
        View row = (View) Ready.find(screen.getWindow().getDecorView(), context.getString(title)).getParent();
        return (SwitchCompat) row.findViewById(R.id.settings_switch);
    }

    @Test
    public void switchesPersistAcrossARestartAndTheCallRowDials() {
        assertTrue(switchOf(settings, R.string.settings_vvm).isChecked());
        assertTrue(switchOf(settings, R.string.settings_deleteconfirm).isChecked());
        assertFalse(switchOf(settings, R.string.settings_tls).isChecked());

        switchOf(settings, R.string.settings_vvm).performClick();
        switchOf(settings, R.string.settings_deleteconfirm).performClick();
        switchOf(settings, R.string.settings_tls).performClick();
        Ready.tap(settings.getWindow().getDecorView(), context.getString(R.string.settings_appel));

        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777", dial.getDataString());

        App.start();
        Activity again = Ready.menu(Host.launch(), context.getString(R.string.menu_parametres));
        assertFalse(switchOf(again, R.string.settings_vvm).isChecked());
        assertFalse(switchOf(again, R.string.settings_deleteconfirm).isChecked());
        assertTrue(switchOf(again, R.string.settings_tls).isChecked());
        assertFalse(ApplicationLogic.getInstance(context).getDeleteConfirm());
    }

    @Test
    public void autoSyncOffLeavesANewVoicemailOnTheServer() throws Exception {
        switchOf(settings, R.string.settings_vvm).performClick();

        operator.deposit("0611223344", new Date(), 3, new byte[] {1});
        Activity home = Host.launch();

        assertFalse(ApplicationLogic.getInstance(context).getIfSyncInProgress());
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.SYNC));
        assertFalse(platform.inbox().get(0).isSet(Flags.Flag.SEEN));
        assertTrue(Host.texts(home.getWindow().getDecorView(), new ArrayList<String>())
                .contains(context.getString(R.string.home_item_no_messages_text)));
    }

    @Test
    public void deleteConfirmOffDeletesAVoicemailWithoutAsking() throws Exception {
        switchOf(settings, R.string.settings_deleteconfirm).performClick();
        Contacts.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        platform.deposit("0611223344", new Date(), 3, new byte[] {1});
        Activity home = Host.launch();
        Ready.await(() -> !ApplicationLogic.getInstance(context).getIfSyncInProgress());
        Dialog before = ShadowDialog.getLatestDialog();

        Ready.click(home.getWindow().getDecorView(), "0611223344");
        home.findViewById(R.id.home_item_button_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNotNull(Ready.find(home.getWindow().getDecorView(), context.getString(R.string.home_item_no_messages_text)));
    }

    @Test
    public void tlsOnRequiresStartTlsWhichTheMailboxLacks() {
        switchOf(settings, R.string.settings_tls).performClick();

        Host.launch();
        Ready.await(() -> !ApplicationLogic.getInstance(context).getIfSyncInProgress());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Ready.find(dialog.getWindow().getDecorView(), context.getString(R.string.data_connection_failed_title)));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.SYNC));
    }
}
