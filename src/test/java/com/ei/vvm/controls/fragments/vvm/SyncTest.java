/*
 * End-to-end Robolectric tests of syncing the voicemail list, built around a Mailbox fixture whose
 * platform the tests feed with deposits, a changed password or a stop. setUp provisions a fresh
 * mailbox and tearDown stops its platform. Each test opens HomeActivity through Host.launch and
 * waits for the launch sync, then triggers another sync by pulling the list, resuming the activity
 * or changing the number, waits with awaitSync and checks the listed callers, the shown texts, the
 * notification or the error dialog.
 */
package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.FirstLaunchActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.ApplicationSettings;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.host.Host;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The voicemail list's syncs with the operator's mailbox. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Mailbox mailbox;

    @Before
    public void setUp() {
        mailbox = new Mailbox().provisioned();
    }

    @After
    public void tearDown() {
        mailbox.platform.stop();
    }

    private Activity openHome() throws Exception {
        Activity home = Host.launch();
        assertTrue(home instanceof HomeActivity);
        // Polls until a last sync date after the epoch has been stored, then waits for the sync to
        // settle, so every test starts from a synced list.
        Mailbox.await(() -> ApplicationSettings.getInstance().getLastSyncDate().getTime() > 0);   // the launch's sync
        mailbox.awaitSync();
        return home;
    }

    @Test
    public void pullToRefreshListsTheNewVoicemailAndNotifiesIt() throws Exception {
        Activity home = openHome();
        mailbox.platform.deposit("0611223344", new Date(), 3, "#!AMR\n".getBytes("UTF-8"));

        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer));
        mailbox.awaitSync();

        assertEquals(Arrays.asList("0611223344"), mailbox.callers());
        assertTrue(Host.texts(home.getWindow().getDecorView(), new ArrayList<String>()).contains("0611223344"));
        // One deposit gives the title "1 new voicemail" on the notification posted under the
        // MESSAGES_HAVE_BEEN_SYNCED id.
        assertEquals("1 new voicemail", shadowOf(mailbox.notifications()).getNotification(NotificationHelper.MESSAGES_HAVE_BEEN_SYNCED).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void resumingSyncsOnlyFiveMinutesAfterTheLastSync() throws Exception {
        Activity home = openHome();
        mailbox.platform.deposit(null, new Date(), 3, "#!AMR\n".getBytes("UTF-8"));

        resume(home);
        // The launch sync has just run, well inside five minutes, so this resume must not sync and
        // the deposit stays unlisted.
        assertEquals(Arrays.asList(), mailbox.callers());

        // Moving the last sync to FIVE_MINUTES plus 1000 ms ago puts it one second past the
        // threshold, so the next resume syncs and lists the single deposit.
        ApplicationSettings.getInstance().setLastSyncDate(new Date(System.currentTimeMillis() - ApplicationLogic.FIVE_MINUTES - 1000));
        resume(home);
        assertEquals(1, mailbox.callers().size());
    }

    @Test
    public void aWrongPasswordSendsTheAppBackToFirstLaunch() throws Exception {
        Activity home = openHome();
        // The stored credentials no longer match the platform, so the pull's sync must send the
        // app to FirstLaunchActivity and clear the VVM config.
        mailbox.platform.setPassword("changed");

        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer));
        mailbox.awaitSync();

        assertTrue(Host.follow(home) instanceof FirstLaunchActivity);
        assertEquals(null, ApplicationSettings.getInstance().getVvmConfig());
    }

    @Test
    public void aServerThatIsDownShowsTheConnectionError() throws Exception {
        Activity home = openHome();
        mailbox.platform.stop();

        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer));
        mailbox.awaitSync();

        // getLatestDialog returns the most recently shown dialog, which must be the connection
        // error raised by the failed sync.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Connection failed", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aVoicemailWhoseAudioCannotBeReadIsRemovedWhenTheNumberChanges() throws Exception {
        // The media info provider answers null for every source, so the shadow media player has no
        // media info for any deposited audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        mailbox.platform.deposit("0611223344", new Date(), 3, "#!AMR\n".getBytes("UTF-8"));
        openHome();
        assertEquals(Arrays.asList("0611223344"), mailbox.callers());

        ApplicationSettings.getInstance().setMsisdn("0699887766");
        // After the number changes, deleting messages of other numbers must empty the list, as the
        // final assertion checks.
        mailbox.logic().deleteAllMessagesOfOtherMsisdn();
        mailbox.awaitSync();
        assertEquals(Arrays.asList(), mailbox.callers());
    }

    private void resume(Activity home) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing first makes the following onResume a real resume, then awaitSync waits for any
        // sync it started.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        mailbox.awaitSync();
    }

    /** A pull on the list: the layout hands it to its refresh listener once its spinner is in place. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // mListener is a private field of the support SwipeRefreshLayout, read by reflection; if
        // it is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
