/*
 * Drives the app's drawer menu under Robolectric. Before each test, a new Mailbox is built and its
 * home screen is opened. After each test, the Mailbox's platform is stopped. The tests move
 * between screens with Mailbox.menu and Mailbox.tap, then check four things: the number shown in
 * the drawer header, the avatar picked from a content URI and its cached copy, the URLs loaded by
 * the info pages, and the store intent sent by the rating row.
 */
package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.controls.activities.EIActivity;
import com.ei.vvm.App;
import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.GooglePlayActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.activities.InfosActivity;
import com.ei.vvm.controls.activities.SettingsActivity;
import com.ei.vvm.host.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The drawer menu and the screens it opens: information, Google Play. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The Robolectric application, used here to resolve string resources and to reach the content
     * resolver and the files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Mailbox mailbox;
    private Activity home;

    @Before
    public void openHome() {
        // A new Mailbox for every test; home() returns the screen each test starts from.
        mailbox = new Mailbox();
        home = mailbox.home();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, even one that fails, so the platform is always stopped
        // before the next test builds its own Mailbox.
        mailbox.platform.stop();
    }

    /**
     * Each activity inflates its own drawer, so the header is looked up again in whichever screen
     * is being checked.
     */
    private View drawer(Activity screen) {
        return screen.findViewById(R.id.sliding_VG_fragment_holder);
    }

    @Test
    public void theDrawerShowsTheNumberAndOpensEachScreen() {
        TextView number = (TextView) drawer(home).findViewById(R.id.menu_header_subtitle);
        // The number is split into pairs and each pair is followed by a space, so 0612345678
        // becomes "06 12 34 56 78 ", with a trailing space.
        assertEquals("06 12 34 56 78 ", number.getText().toString());

        // Mailbox.menu taps the named drawer entry on the given screen and returns the activity
        // that the tap leads to. Chaining from settings to Play to Infos checks the entries from
        // screens other than home.
        Activity settings = Mailbox.menu(home, context.getString(R.string.menu_parametres));
        assertTrue(settings instanceof SettingsActivity);
        Activity play = Mailbox.menu(settings, context.getString(R.string.googleplay_title));
        assertTrue(play instanceof GooglePlayActivity);
        // Opening a screen from the drawer finishes the screen it was opened from, so screens do
        // not pile up.
        assertTrue(settings.isFinishing());
        Activity infos = Mailbox.menu(play, context.getString(R.string.infos_title));
        assertTrue(infos instanceof InfosActivity);
        Mailbox.tap(drawer(infos), context.getString(R.string.menu_accueil));
        // Back to the voicemail screen already below, not to a second one above it.
        Intent toHome = shadowOf(infos).peekNextStartedActivity();
        assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(Host.follow(infos) instanceof HomeActivity);
    }

    @Test
    public void theHeaderFollowsANewNumber() {
        // A STATUS data SMS whose u field is 0698765432 and whose port is the running platform's.
        // A screen opened afterwards shows the new number in its header as "06 98 76 54 32 ".
        mailbox.operator.deliverData(context.getString(R.string.sms_vvm_number),
                "//VVM:STATUS:st=R;rc=0;srv=127.0.0.1;ipt=" + mailbox.platform.getPort() + ";u=0698765432;pw=secret");

        Activity settings = Mailbox.menu(home, context.getString(R.string.menu_parametres));

        TextView number = (TextView) drawer(settings).findViewById(R.id.menu_header_subtitle);
        assertEquals("06 98 76 54 32 ", number.getText().toString());
    }

    @Test
    public void aPickedAvatarIsShownInTheHeaderFromItsCache() {
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400×300 PNG is served for the picked URI, so a drawable 400 wide later identifies this
        // image.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The screen is built through an ActivityController so that it can be paused and resumed
        // around the returned result.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();

        drawer(screen.get()).findViewById(R.id.menu_header_avatar_plus).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Pausing, delivering RESULT_OK with the picked URI, and then resuming follows the
        // lifecycle of coming back from the picker.
        screen.pause();
        shadowOf(screen.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        screen.resume();
        // Runs the work queued on the main looper so that the image is loaded and the header is
        // updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView avatar = (ImageView) drawer(screen.get()).findViewById(R.id.menu_header_avatar);
        // Once an avatar is set, the plus button is hidden.
        assertEquals(View.GONE, drawer(screen.get()).findViewById(R.id.menu_header_avatar_plus).getVisibility());
        assertEquals(400, avatar.getDrawable().getIntrinsicWidth());
        // The picked image is copied to cache.bmp in the files directory; the restart check below
        // depends on that file.
        assertTrue(new File(context.getFilesDir(), "cache.bmp").exists());

        // After a restart the picked image is gone from the gallery: the header shows the cached copy.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[0]));
        App.start();
        Activity again = Host.launch();
        ImageView cached = (ImageView) drawer(again).findViewById(R.id.menu_header_avatar);
        // The URI now yields zero bytes, so a width of 400 can only come from cache.bmp.
        assertEquals(400, cached.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void infoRowsOpenTheirPagesAndShowTheVersion() {
        Activity infos = Mailbox.menu(home, context.getString(R.string.infos_title));
        View root = infos.getWindow().getDecorView();
        // The version row shows the environment label followed by " 1.0".
        assertNotNull(Mailbox.find(root, context.getString(R.string.environment) + " 1.0"));

        // Each pair is an info row's title and the string resource of the URL its page must load.
        int[][] rows = {{R.string.infos_tutoriel, R.string.info_tutorial_url}, {R.string.infos_faq, R.string.info_faq_url},
                {R.string.infos_eula, R.string.eula_url}};
        for (int[] row : rows) {
            Mailbox.tap(root, context.getString(row[0]));
            // The tap replaces the list with a WebViewFragment, and the URL last loaded into its
            // web view is compared.
            WebViewFragment page = (WebViewFragment) ((EIActivity) infos).getCurrentDisplayedFragment();
            assertEquals(context.getString(row[1]), shadowOf(page.getWebViewHolder()).getLastLoadedUrl());
            // Going back and idling the looper returns to the list, so the next row's title can be
            // found under root.
            infos.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rateTheAppOpensTheStorePageOfTheApp() {
        Activity play = Mailbox.menu(home, context.getString(R.string.googleplay_title));

        Mailbox.tap(play.getWindow().getDecorView(), context.getString(R.string.googleplay_rateapp));

        Intent store = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the details page whose id is the app package, com.ei.vvm.
        assertEquals("https://play.google.com/store/apps/details?id=com.ei.vvm", store.getDataString());
    }
}
