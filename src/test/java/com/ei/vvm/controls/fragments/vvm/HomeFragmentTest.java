package com.ei.vvm.controls.fragments.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ei.vvm.Mailbox;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voicemail list's syncs with the operator's mailbox. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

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
        assertEquals("1 new voicemail", shadowOf(mailbox.notifications()).getNotification(2).extras.getString("android.title"));
    }

    /** A pull on the list: the layout hands it to its refresh listener once its spinner is in place. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
