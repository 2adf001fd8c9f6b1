package com.ei.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.MessageData;
import com.ei.vvm.host.Host;
import com.ei.vvm.stubs.Contacts;
import com.ei.vvm.stubs.Operator;
import com.ei.vvm.stubs.Sim;
import com.ei.vvm.stubs.VoicemailPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A subscriber with an activated account on the operator's platform, on a phone with an address
 * book and a media player that knows every voicemail file as playable for three seconds; the app
 * provisioned directly or through its first launch, and a user's taps on the screens' rows.
 */
public final class Mailbox {

    public static final String LOGIN = "0612345678";

    /**
     * Field initializers run before the constructor body, so the platform, operator and contacts
     * exist before App.start.
     */
    public final Context app = RuntimeEnvironment.getApplication();
    public final VoicemailPlatform platform = new VoicemailPlatform(LOGIN, "secret");
    public final Operator operator = new Operator(app, platform);
    public final Contacts contacts = Contacts.install();

    /** A new app process on a phone with the operator's SIM; the account is activated, the app not yet provisioned. */
    public Mailbox() {
        App.start();
        Sim.insert(app, "0000000001");
        operator.setActivated(true);
        // Every data source reports 3000 ms of audio and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Terms accepted, permissions granted, welcome seen, STATUS sent and answered: the state first launch ends in. */
    public Mailbox provisioned() {
        ApplicationLogic logic = logic();
        logic.setEULAAccepted(true);
        App.grantPermissions();
        // The call the welcome screen makes; its result is not needed here.
        logic.getCurrentApplicationStatus();    // the welcome screen
        logic.sendSmsStatus();
        // The operator replies to the SMS that sendSmsStatus sent.
        operator.answerSentSms();
        return this;
    }

    /**
     * Provisions the app through its own first launch: terms accepted, permissions granted, the
     * activation dialog's button, the operator's STATUS reply; returns the voicemail screen once its
     * first sync is over.
     */
    public Activity home() {
        logic().setEULAAccepted(true);
        App.grantPermissions();
        Activity screen = Host.launch();
        // The activation dialog's button is found by its text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.firstlaunch_info_firstlaunch_validate));
        operator.answerSentSms();
        screen = Host.follow(screen);
        awaitSync();
        return screen;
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

    /** The first view under {@code root} showing {@code text}, or null. */
    public static View find(View root, String text) {
        // contentEquals compares styled text too. text must not be null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing {@code text}. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The failure lists every text on screen.
            throw new AssertionError("No \"" + text + "\" in " + Host.texts(root, new ArrayList<String>()));
        }
        view.performClick();
        // Work posted by the click runs before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row showing {@code text}. */
    public static void tap(View root, String text) {
        View row = find(root, text);
        if (row == null) {
            throw new AssertionError("No row \"" + text + "\" in " + Host.texts(root, new ArrayList<String>()));
        }
        // Climbs to the list's direct child, which is the view getPositionForView expects. The
        // text must be inside a ListView.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's item click listener as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer entry {@code text} of {@code screen}, and returns the screen it opens. */
    public static Activity menu(Activity screen, String text) {
        // R.id.sliding_VG_fragment_holder holds the drawer's list.
        tap(screen.findViewById(R.id.sliding_VG_fragment_holder), text);
        return Host.follow(screen);
    }

    /** Runs the main looper until {@code done} holds (the app's background tasks run on their own threads), at most 20 s. */
    public static void await(BooleanSupplier done) {
        // Wall-clock deadline, because background threads don't advance with the looper. It polls
        // every 30 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until, four rounds in a row, no sync runs and the messages are not
     * loading: a sync that was started, and the one that a launch or a notice is about to start.
     */
    public void awaitSync() {
        // An array so the lambda can update the count. A single busy round resets it to 0.
        int[] quiet = {0};
        await(() -> {
            quiet[0] = logic().getIfSyncInProgress() || logic().getMessageManager().isWorking() ? 0 : quiet[0] + 1;
            // Four quiet rounds, about 120 ms, give a sync that is about to start the time to show
            // up.
            return quiet[0] >= 4;
        });
    }
}
