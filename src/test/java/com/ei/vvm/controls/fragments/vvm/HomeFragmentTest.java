/*
 * Exercises the voicemail home screen against a simulated operator platform and contact list. It
 * covers cell order and titles, the tutorial cell, read state from playback and from the server,
 * speaker and proximity handling, deletion, sharing, contact actions and the auto-play
 * notification. Each test deposits voicemails, then opens the app through open(), which waits for
 * the sync. It finds the list cells by walking the view tree and drives them with clicks, each
 * followed by idling the main looper. Changes made on the phone reach the server only at the next
 * sync, so several tests reopen the app to run one.
 */
package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ei.vvm.App;
import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.AutoPlayActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.core.MessageData;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.host.Host;
import com.ei.vvm.views.list.home.HomeItemView;

import com.icegreen.greenmail.store.StoredMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** The voicemail list and its actions, on voicemails deposited on the operator's platform. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * One hour in milliseconds, used to space deposit dates: now - 2 * HOUR is two hours ago.
     */
    private static final long HOUR = 3600000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private Mailbox mailbox;
    /**
     * Registered with the sensor manager in setUp; the speaker test feeds it near and far
     * readings.
     */
    private Sensor proximity;

    @Before
    public void setUp() {
        mailbox = new Mailbox();
        // The voicemails deposited here last five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(proximity);
        // Provisioned before launching, so the launch lands on HomeActivity, as open() asserts,
        // rather than on the first-launch flow.
        mailbox.provisioned();
    }

    @After
    public void tearDown() {
        mailbox.platform.stop();
    }

    /** Launches the app and waits until its sync has ended. */
    private Activity open() throws Exception {
        Activity home = Host.launch();
        assertTrue(home instanceof HomeActivity);
        // Without this wait the cells would be read before the sync has filled the list.
        mailbox.awaitSync();
        return home;
    }

    /**
     * Depth-first walk that adds each HomeItemView in child order, which the tests treat as list
     * order. It does not descend into a cell, and it returns the same list it was given.
     */
    private static List<HomeItemView> cells(View view, List<HomeItemView> into) {
        if (view instanceof HomeItemView) {
            into.add((HomeItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<HomeItemView> cells(Activity home) {
        return cells(home.getWindow().getDecorView(), new ArrayList<HomeItemView>());
    }

    private static String title(HomeItemView cell) {
        return ((TextView) cell.findViewById(R.id.home_item_title)).getText().toString();
    }

    @Test
    public void listShowsTheSyncedVoicemailsNewestFirst() throws Exception {
        mailbox.contacts.add("Alice Martin", "0611223344", Phone.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        // A known contact, a hidden caller (null number) and an unknown number are deposited out
        // of date order. The list must sort them newest first and title them with the masked text,
        // the contact name and the raw number.
        mailbox.platform.deposit("0611223344", new Date(now - 2 * HOUR), 5, new byte[] {1});
        mailbox.platform.deposit(null, new Date(now - HOUR), 5, new byte[] {2});
        mailbox.platform.deposit("0699887766", new Date(now - 3 * HOUR), 5, new byte[] {3});

        Activity home = open();

        List<HomeItemView> cells = cells(home);
        assertEquals(3, cells.size());
        // The newest voicemail is the hidden caller from one hour ago, so the top cell shows the
        // masked-contact text.
        assertEquals(context.getString(R.string.home_item_contact_masked), title(cells.get(0)));
        assertEquals("Alice Martin", title(cells.get(1)));
        assertEquals("0699887766", title(cells.get(2)));
    }

    /**
     * A title counts as bold if the typeface has the bold style bit or the paint uses fake bold.
     * The tests use this as the unread marker.
     */
    private static boolean bold(HomeItemView cell) {
        TextView title = cell.findViewById(R.id.home_item_title);
        return (title.getTypeface().getStyle() & Typeface.BOLD) != 0 || title.getPaint().isFakeBoldText();
    }

    private List<String> texts(Activity home) {
        return Host.texts(home.getWindow().getDecorView(), new ArrayList<String>());
    }

    /**
     * A message flagged DELETED can still sit in the inbox, so only unflagged messages count as
     * kept.
     */
    private List<StoredMessage> serverKept() throws Exception {
        List<StoredMessage> kept = new ArrayList<>();
        for (StoredMessage m : mailbox.platform.inbox()) {
            if (!m.isSet(Flags.Flag.DELETED)) {
                kept.add(m);
            }
        }
        return kept;
    }

    private static void click(HomeItemView cell, int id) {
        cell.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Expands the first cell by tapping its text and returns the expanded cell. */
    private HomeItemView expandFirst(Activity home) {
        // The cells are looked up again after the tap, because the list may rebind its views when
        // a cell expands.
        click(cells(home).get(0), R.id.home_item_layout_main_text);
        HomeItemView cell = cells(home).get(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.home_item_layout_player).getVisibility());
        return cell;
    }

    @Test
    public void emptyTextThenTutorialCellClosedForGood() throws Exception {
        String tutorial = context.getString(R.string.home_item_tutorial);
        Activity home = open();
        assertTrue(texts(home).contains(context.getString(R.string.home_item_no_messages_text)));
        assertFalse(texts(home).contains(tutorial));

        // Deposited while the app is open, so the test waits for the sync that follows before
        // counting cells.
        mailbox.operator.deposit("0611223344", new Date(), 5, new byte[] {1});
        mailbox.awaitSync();
        assertEquals(1, cells(home).size());
        assertTrue(texts(home).contains(tutorial));

        home.findViewById(R.id.home_item_tutorial_close).performClick();
        mailbox.awaitSync();
        assertFalse(texts(home).contains(tutorial));
        // The app is started and opened again, so the tutorial must stay closed beyond the screen
        // where it was closed.
        App.start();
        home = open();
        assertEquals(1, cells(home).size());
        assertFalse(texts(home).contains(tutorial));
    }

    @Test
    public void playingTwoSecondsMarksReadAndTheNextSyncSetsSeenOnTheServer() throws Exception {
        mailbox.platform.deposit("0611223344", new Date(), 5, new byte[] {1});
        Activity home = open();
        HomeItemView cell = expandFirst(home);
        assertTrue(bold(cell));

        click(cell, R.id.home_item_button_play);
        assertTrue(cell.isPlaying());
        AudioManager audio = context.getSystemService(AudioManager.class);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        // Three seconds passes the two-second mark while the five-second voicemail is still
        // playing. The read mark therefore comes from time played, not from reaching the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(mailbox.logic().getMessageManager().getAllMessages().get(0).getHasBeenRead());
        assertFalse(bold(cell));
        // The read mark stays on the phone until the next sync; reopening the app syncs and sets
        // SEEN on the server copy.
        assertFalse(mailbox.platform.inbox().get(0).isSet(Flags.Flag.SEEN));
        open();
        assertTrue(mailbox.platform.inbox().get(0).isSet(Flags.Flag.SEEN));
    }

    @Test
    public void readOnTheServerShowsReadAfterASync() throws Exception {
        mailbox.platform.deposit("0611223344", new Date(), 5, new byte[] {1});
        open();
        // The flag is set on the server after the first sync, so only the second sync can carry it
        // to the phone.
        mailbox.platform.inbox().get(0).setFlag(Flags.Flag.SEEN, true);

        Activity home = open();

        assertFalse(bold(cells(home).get(0)));
        assertTrue(mailbox.logic().getMessageManager().getAllMessages().get(0).getHasBeenRead());
    }

    @Test
    public void speakerToggleAndProximityBlankingWhilePlaying() throws Exception {
        mailbox.platform.deposit("0611223344", new Date(), 5, new byte[] {1});
        Activity home = open();
        AudioManager audio = context.getSystemService(AudioManager.class);
        assertFalse(audio.isSpeakerphoneOn());
        // Tapping volume_off turns the speaker on, and tapping volume_on turns it off again.
        assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_volume_off));
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_volume_on));
        assertFalse(audio.isSpeakerphoneOn());

        // The first child of the content frame is the activity's own root view, the one that gets
        // blanked.
        View content = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // A near reading of 0 must not blank the screen while nothing plays. During playback, 0
        // hides the content and 5 shows it again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
        assertEquals(View.VISIBLE, content.getVisibility());
        HomeItemView cell = expandFirst(home);
        click(cell, R.id.home_item_button_play);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void deleteOneSelectedAndAllThenTheSyncRemovesThemFromTheServer() throws Exception {
        long now = System.currentTimeMillis();
        // Four voicemails one hour apart, with numbers ending 0 to 3, so the newest cell (index 0)
        // is the one ending in 0.
        for (int i = 0; i < 4; i++) {
            mailbox.platform.deposit("061122334" + i, new Date(now - i * HOUR), 5, new byte[] {(byte) i});
        }
        Activity home = open();
        click(cells(home).get(0), R.id.home_item_button_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button cancels, and all four cells stay.
        dialog.findViewById(R.id.button_left).performClick();
        assertEquals(4, cells(home).size());

        click(cells(home).get(0), R.id.home_item_button_delete);
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkedtextview)).setChecked(true);
        dialog.findViewById(R.id.button_right).performClick();
        mailbox.awaitSync();
        assertFalse(dialog.isShowing());
        assertFalse(mailbox.logic().getDeleteConfirm());
        // The voicemail ending in 0 is gone, so 3 are left.
        assertEquals(3, cells(home).size());

        // Tapping the icons selects cells 0 and 2, the numbers ending 1 and 3. The title shows the
        // count of 2 in place of {0}, and deleting them leaves the one ending in 2.
        click(cells(home).get(0), R.id.home_item_icon);
        click(cells(home).get(2), R.id.home_item_icon);
        assertEquals(context.getString(R.string.home_selected_multiple).replace("{0}", "2"),
                ((AppCompatActivity) home).getSupportActionBar().getTitle());
        assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_delete_selected));
        mailbox.awaitSync();
        assertEquals(1, cells(home).size());
        assertEquals("0611223342", title(cells(home).get(0)));

        // Reopening runs the sync that marks the phone-side deletions on the server, so one
        // message is kept there.
        home = open();
        assertEquals(1, serverKept().size());
        assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_delete_all));
        mailbox.awaitSync();
        assertEquals(0, cells(home).size());
        home = open();
        assertEquals(0, serverKept().size());
        assertEquals(0, cells(home).size());
    }

    @Test
    public void shareOffersAPublicCopyThroughTheFileProviderRemovedAfterADay() throws Exception {
        // The phone's shared storage, mounted, with its public folders under its root as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        mailbox.platform.deposit("0611223344", new Date(), 5, new byte[] {4, 2});
        Activity home = open();
        click(expandFirst(home), R.id.home_item_button_share);

        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/amr", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ei.vvm.fileProvider", uri.getAuthority());
        // The copy lies in the public Documents folder under Android/data/com.ei.vvm, named after
        // the URI's last path segment. Its bytes must equal the deposited audio.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Android/data/com.ei.vvm/" + uri.getLastPathSegment());
        assertArrayEquals(new byte[] {4, 2}, Files.readAllBytes(copy.toPath()));
        // Completes the chooser as a user picking a target would, passing the same URI back.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_STREAM, uri));

        MessageData shared = mailbox.logic().getMessageManager().getAllMessages().get(0);
        // Setting the last share to 25 hours ago, more than a day back, must make the public copy
        // be removed at once.
        mailbox.logic().getMessageManager().setLastShared(context, shared.getHashedUid(), new Date(System.currentTimeMillis() - 25 * HOUR));
        assertFalse(copy.exists());
    }

    @Test
    public void contactActionsDialTextAndShowOrAddTheCaller() throws Exception {
        mailbox.contacts.add("Alice Martin", "0611223344", Phone.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        mailbox.platform.deposit("0611223344", new Date(now), 5, new byte[] {1});
        mailbox.platform.deposit("0699887766", new Date(now - HOUR), 5, new byte[] {2});
        mailbox.platform.deposit(null, new Date(now - 2 * HOUR), 5, new byte[] {3});
        Activity home = open();
        HomeItemView known = expandFirst(home);
        // A known caller's cell shows the phone type label, mobile here. The add button is hidden
        // because the contact already exists.
        assertEquals(context.getString(R.string.home_item_contact_mobile), ((TextView) known.findViewById(R.id.home_item_text)).getText());
        assertEquals(View.GONE, known.findViewById(R.id.home_item_button_add_contact).getVisibility());

        click(known, R.id.home_item_button_call);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0611223344", dial.getDataString());
        click(known, R.id.home_item_button_sms);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:0611223344", sms.getDataString());
        click(known, R.id.home_item_button_view_contact);
        // Viewing a known contact uses the same show-or-create contacts action.
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", shadowOf(home).getNextStartedActivity().getAction());

        click(cells(home).get(1), R.id.home_item_layout_main_text);
        HomeItemView unknown = cells(home).get(1);
        assertEquals(View.GONE, unknown.findViewById(R.id.home_item_button_view_contact).getVisibility());
        click(unknown, R.id.home_item_button_add_contact);
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", add.getAction());
        // For an unknown number, adding opens show-or-create with a tel URI of that number.
        assertEquals("tel:0699887766", add.getDataString());

        click(cells(home).get(2), R.id.home_item_layout_main_text);
        HomeItemView masked = cells(home).get(2);
        assertEquals(View.GONE, masked.findViewById(R.id.home_item_button_view_contact).getVisibility());
        // A hidden caller has no number, so neither contact button is shown.
        assertEquals(View.GONE, masked.findViewById(R.id.home_item_button_add_contact).getVisibility());
    }

    @Test
    public void newVoicemailNotificationOpensTheListPlayingTheNewestOnce() throws Exception {
        open();
        long now = System.currentTimeMillis();
        // The two voicemails arrive one at a time with a sync after each; the notification must
        // lead to the newest, which is deposited last.
        mailbox.operator.deposit("0699887766", new Date(now - HOUR), 5, new byte[] {2});
        mailbox.awaitSync();
        mailbox.operator.deposit("0611223344", new Date(now), 5, new byte[] {1});
        mailbox.awaitSync();

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Reads the intent kept in the notification's pending intent, which is what tapping the
        // notification would start.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(NotificationHelper.MESSAGES_HAVE_BEEN_SYNCED).contentIntent).getSavedIntent();
        assertEquals(AutoPlayActivity.class.getName(), tapped.getComponent().getClassName());
        // AutoPlayActivity is built from that intent and followed to the home screen it opens.
        Activity home = Host.follow(Robolectric.buildActivity(AutoPlayActivity.class, tapped).setup().get());
        mailbox.awaitSync();

        HomeItemView newest = cells(home).get(0);
        assertEquals("0611223344", title(newest));
        assertTrue(newest.isPlaying());
        assertFalse(cells(home).get(1).isPlaying());
        // One second on, the auto-play flag must be cleared, so a later open does not start
        // playing again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(mailbox.logic().getAutoPlay());
        home = open();
        assertFalse(cells(home).get(0).isPlaying());
    }

    @Test
    public void pausedBeforeTwoSecondsStaysUnreadButAShortVoicemailPlayedToTheEndIsRead() throws Exception {
        // A length of 1.5 s is shorter than the two-second read mark, so only reaching the end can
        // mark this voicemail read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        mailbox.platform.deposit("0611223344", new Date(), 1, new byte[] {1});
        Activity home = open();
        HomeItemView cell = expandFirst(home);

        click(cell, R.id.home_item_button_play);
        // Paused after 1 s, below two seconds, so it stays unread and bold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(cell, R.id.home_item_button_pause);
        assertFalse(cell.isPlaying());
        assertTrue(bold(cell));
        assertFalse(mailbox.logic().getMessageManager().getAllMessages().get(0).getHasBeenRead());

        click(cell, R.id.home_item_button_play);
        // Two seconds is longer than the whole 1.5 s voicemail, so playback reaches its end and
        // stops, and reaching the end marks it read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(cell.isPlaying());
        assertTrue(mailbox.logic().getMessageManager().getAllMessages().get(0).getHasBeenRead());
    }
}
