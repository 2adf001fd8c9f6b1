package com.ei.vvm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.MessageData;
import com.ei.vvm.stubs.Contacts;
import com.ei.vvm.stubs.Operator;
import com.ei.vvm.stubs.Sim;
import com.ei.vvm.stubs.VoicemailPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A subscriber whose app is provisioned on the operator's platform (an activated account), on a
 * phone with an address book and a media player that knows every voicemail file as playable for
 * three seconds.
 */
public final class Mailbox {

    public static final String LOGIN = "0612345678";

    public final Context app = RuntimeEnvironment.getApplication();
    public final VoicemailPlatform platform = new VoicemailPlatform(LOGIN, "secret");
    public final Operator operator = new Operator(app, platform);
    public final Contacts contacts = Contacts.install();

    /** A new app process on a phone with the operator's SIM; the account is activated, the app not yet provisioned. */
    public Mailbox() {
        App.start();
        Sim.insert(app, "0000000001");
        operator.setActivated(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Terms accepted, permissions granted, welcome seen, STATUS sent and answered: the state first launch ends in. */
    public Mailbox provisioned() {
        ApplicationLogic logic = logic();
        logic.setEULAAccepted(true);
        App.grantPermissions();
        logic.getCurrentApplicationStatus();    // the welcome screen
        logic.sendSmsStatus();
        operator.answerSentSms();
        return this;
    }

    public ApplicationLogic logic() {
        return ApplicationLogic.getInstance(app);
    }

    /** The voicemails the app holds, newest first, once loaded. */
    public List<String> callers() {
        List<String> callers = new ArrayList<>();
        for (MessageData message : logic().getMessageManager().getAllMessages()) {
            callers.add(message.getCallerName());
        }
        return callers;
    }

    public NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** Runs the main looper until {@code done} holds (the app's background tasks run on their own threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", done.call());
    }

    /** Runs the main looper while the sync that was started, if any, goes on. */
    public void awaitSync() throws Exception {
        await(() -> !logic().getIfSyncInProgress() && !logic().getMessageManager().isWorking());
    }
}
