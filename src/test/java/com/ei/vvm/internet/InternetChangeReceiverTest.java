/*
 * Each test starts provisioned with no active network and a SYNC notice already received, so
 * ApplicationLogic.IsSyncNeeded is set. change() broadcasts CONNECTIVITY_ACTION, idles the main
 * looper so that the receiver runs, and waits for the sync. mailbox.callers() then lists the
 * callers that were synced.
 */
package com.ei.vvm.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ei.vvm.Mailbox;
import com.ei.vvm.core.ApplicationLogic;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A sync owed while the phone had no network runs when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class InternetChangeReceiverTest {

    private Mailbox mailbox;
    private ShadowConnectivityManager network;

    @Before
    public void setUp() throws Exception {
        mailbox = new Mailbox().provisioned();
        network = shadowOf(mailbox.app.getSystemService(ConnectivityManager.class));
        // With no active network, the notice below cannot sync and only marks the sync as owed.
        network.setActiveNetworkInfo(null);
        mailbox.operator.deposit("0611223344", new Date(), 3, "#!AMR\n".getBytes("UTF-8"));   // SYNC notice, no network
        assertTrue(ApplicationLogic.IsSyncNeeded);
    }

    @After
    public void tearDown() {
        mailbox.platform.stop();
    }

    @Test
    public void theOwedSyncRunsWhenTheNetworkComesBack() throws Exception {
        network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        change();

        assertEquals(Arrays.asList("0611223344"), mailbox.callers());
    }

    @Test
    public void abroadOnlyWifiSyncs() throws Exception {
        shadowOf(mailbox.app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("es");
        network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        // Mobile data is connected while Wi-Fi is disconnected, which tests whether mobile data
        // alone is enough.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        change();
        // With the network country set to "es", mobile data alone syncs nothing; the owed sync
        // waits for Wi-Fi.
        assertEquals(Arrays.asList(), mailbox.callers());

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected(ConnectivityManager.TYPE_WIFI));
        change();
        assertEquals(Arrays.asList("0611223344"), mailbox.callers());
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private void change() throws Exception {
        mailbox.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before the sync is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        mailbox.awaitSync();
    }
}
