package com.ei.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.host.Host;
import com.ei.vvm.stubs.Operator;
import com.ei.vvm.stubs.Sim;
import com.ei.vvm.stubs.VoicemailPlatform;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A provisioned app on the voicemail screen, and a user's taps on the screens' rows. */
public final class Ready {

    private Ready() {
    }

    /**
     * Provisions the app through its own first launch: terms accepted, permissions granted, the
     * activation dialog's button, the operator's STATUS reply; returns the voicemail screen once its
     * first sync is over.
     */
    public static Activity home(Operator operator) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationLogic logic = ApplicationLogic.getInstance(context);
        logic.setEULAAccepted(true);
        App.grantPermissions();
        Activity screen = Host.launch();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.firstlaunch_info_firstlaunch_validate));
        operator.answerSentSms();
        screen = Host.follow(screen);
        await(() -> !logic.getIfSyncInProgress());
        return screen;
    }

    /** A new app process with the operator's SIM, an activated account on {@code platform}. */
    public static Operator operator(VoicemailPlatform platform) {
        App.start();
        Context context = RuntimeEnvironment.getApplication();
        Sim.insert(context, "0000000001");
        Operator operator = new Operator(context, platform);
        operator.setActivated(true);
        return operator;
    }

    /** The first view under {@code root} showing {@code text}, or null. */
    public static View find(View root, String text) {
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
            throw new AssertionError("No \"" + text + "\" in " + Host.texts(root, new ArrayList<String>()));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row showing {@code text}. */
    public static void tap(View root, String text) {
        View row = find(root, text);
        if (row == null) {
            throw new AssertionError("No row \"" + text + "\" in " + Host.texts(root, new ArrayList<String>()));
        }
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer entry {@code text} of {@code screen}, and returns the screen it opens. */
    public static Activity menu(Activity screen, String text) {
        tap(screen.findViewById(R.id.sliding_VG_fragment_holder), text);
        return Host.follow(screen);
    }

    /** Runs the main looper until {@code condition} holds (background work posts to it), at most 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
