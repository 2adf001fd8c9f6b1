package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.vvm.App;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.host.Contacts;
import com.ei.vvm.host.Host;
import com.ei.vvm.stubs.Operator;
import com.ei.vvm.stubs.Sim;
import com.ei.vvm.stubs.VoicemailPlatform;
import com.ei.vvm.views.list.home.HomeItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The voicemail list and its actions, on voicemails deposited on the operator's platform. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static final long HOUR = 3600000L;

    private Context context;
    private VoicemailPlatform platform;
    private Operator operator;
    private ApplicationLogic logic;
    private Contacts contacts;

    @Before
    public void setUp() {
        App.start();
        context = RuntimeEnvironment.getApplication();
        Sim.insert(context, "0000000001");
        contacts = Contacts.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        platform = new VoicemailPlatform("0612345678", "secret");
        operator = new Operator(context, platform);
        operator.setActivated(true);
        logic = ApplicationLogic.getInstance(context);
        logic.setEULAAccepted(true);
        App.grantPermissions();
        logic.sendSmsStatus();
        operator.answerSentSms();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /** Launches the app and waits until its sync has ended. */
    private Activity open() throws Exception {
        Activity home = Host.launch();
        assertTrue(home instanceof HomeActivity);
        settle();
        return home;
    }

    /** Runs the main looper until no sync is running and the message manager is idle. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((logic.getIfSyncInProgress() || logic.getMessageManager().isWorking()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        contacts.add("Alice Martin", "0611223344", Phone.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        platform.deposit("0611223344", new Date(now - 2 * HOUR), 5, new byte[] {1});
        platform.deposit(null, new Date(now - HOUR), 5, new byte[] {2});
        platform.deposit("0699887766", new Date(now - 3 * HOUR), 5, new byte[] {3});

        Activity home = open();

        List<HomeItemView> cells = cells(home);
        assertEquals(3, cells.size());
        assertEquals(context.getString(R.string.home_item_contact_masked), title(cells.get(0)));
        assertEquals("Alice Martin", title(cells.get(1)));
        assertEquals("0699887766", title(cells.get(2)));
    }
}
