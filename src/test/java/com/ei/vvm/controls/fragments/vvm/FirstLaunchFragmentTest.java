/*
 * Drives the first-launch dialogs of a fresh install against a simulated mailbox whose
 * subscription is not yet activated. Buttons are tapped in the order a user would tap them, and
 * the main looper is idled after each tap so the next dialog appears. The test checks the pages
 * opened in the browser, the SMS texts the operator receives, and that the flow ends on the home
 * screen showing the formatted number. The mailbox platform is stopped after each test.
 */
package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.FirstLaunchActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.host.Host;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** First launch as the user goes through it: terms, permissions, status and activation SMS, then home. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchFragmentTest {

    private Mailbox mailbox;

    @Before
    public void setUp() {
        mailbox = new Mailbox();
        mailbox.operator.setActivated(false);     // subscribed, not yet activated
    }

    @After
    public void tearDown() {
        mailbox.platform.stop();
    }

    @Test
    public void newInstallIsProvisionedAndOpensHomeWithTheNumber() {
        Activity screen = Host.launch();
        assertTrue(screen instanceof FirstLaunchActivity);

        // The first clickable span in the terms text is the link, and clicking it must open the
        // eula_url page.
        TextView terms = (TextView) dialog().findViewById(R.id.message2);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertOpens(screen, R.string.eula_url);
        ((TextView) dialog().findViewById(R.id.checkbox)).performClick();
        tap(R.id.button_right);     // terms accepted
        tap(R.id.button_right);     // permissions asked
        // Grants whatever the previous tap requested before the welcome dialog is used.
        grantAsked(screen);
        tap(R.id.button_right);     // welcome: STATUS sent
        tap(R.id.button_left);      // waiting for the status: tutorial
        assertOpens(screen, R.string.info_tutorial_url);
        // Each call yields only the SMS sent since the previous call: STATUS here, and only the
        // activation text at the next call.
        assertEquals(Arrays.asList("STATUS"), mailbox.operator.answerSentSms());
        tap(R.id.button_right);     // status P: activation sent
        assertEquals(Arrays.asList("Activate:pv=13;ct=vvm;pt=5499"), mailbox.operator.answerSentSms());

        // The first-launch screen must be finishing and must lead on to HomeActivity.
        Activity home = Host.follow(screen);
        assertTrue(home instanceof HomeActivity);
        assertTrue(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // no dialog is left over the finished screen
        TextView number = (TextView) home.findViewById(R.id.menu_header_subtitle);
        // The ten-digit number is shown in pairs, each followed by a space, the last pair
        // included: 0612345678 becomes "06 12 34 56 78 ".
        assertEquals("06 12 34 56 78 ", number.getText().toString());
    }

    /** The page opens in the phone's browser at exactly the configured address. */
    private static void assertOpens(Activity screen, int url) {
        // Takes the started intent off Robolectric's queue, so a later call sees only later
        // launches.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(screen.getString(url), page.getDataString());
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has been dismissed, so a tap never lands on a closed dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tap(int button) {
        dialog().findViewById(button).performClick();
        // Runs the work the click posted to the main thread, such as showing the next dialog,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission screen: covers the activity, the user grants what was asked, the result comes back. */
    private static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Drops the launch of the system permission screen from the queue, so the next
        // getNextStartedActivity sees the app's own launch.
        shadowOf(activity).getNextStartedActivity();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The grant is recorded while the activity is paused, so on resume the permissions already
        // show as held. The result callback comes after that.
        instrumentation.callActivityOnPause(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One GRANTED entry per permission asked: three permissions asked give three results.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        instrumentation.callActivityOnResume(activity);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
