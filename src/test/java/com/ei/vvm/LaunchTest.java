/*
 * Checks which screen a launch ends on, both for a new install and after a READY status, and
 * checks that settings and the phone number survive a simulated restart. Each test first starts a
 * fresh process through App.start and inserts a SIM. Only after that is ApplicationLogic fetched,
 * since App.start drops that singleton.
 */
package com.ei.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ei.vvm.client.VVMSmsStatusResponse;
import com.ei.vvm.controls.activities.FirstLaunchActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.host.Host;
import com.ei.vvm.stubs.Sim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch routing from the launcher intent, and settings kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Status text handed to onSmsStatusRecived. Its u value is the number that the restart test
     * expects back from getMsisdn.
     */
    private static final String READY = "//VVM:STATUS:st=R;rc=0;srv=127.0.0.1;ipt=1143;u=0612345678;pw=secret";

    @Before
    public void setUp() {
        App.start();
        Sim.insert(RuntimeEnvironment.getApplication(), "0000000001");
    }

    @Test
    public void newInstallReachesFirstLaunch() {
        Activity screen = Host.launch();

        assertTrue(screen instanceof FirstLaunchActivity);
    }

    @Test
    public void readyWithAUsableConfigReachesHome() {
        ApplicationLogic logic = ApplicationLogic.getInstance(RuntimeEnvironment.getApplication());
        logic.setEULAAccepted(true);
        App.grantPermissions();
        // Accepted terms and granted permissions alone still lead to the first-launch screen. Only
        // after the READY status does the next launch reach home.
        assertTrue(Host.launch() instanceof FirstLaunchActivity);
        logic.onSmsStatusRecived(new VVMSmsStatusResponse(READY));

        assertTrue(Host.launch() instanceof HomeActivity);
    }

    @Test
    public void settingsSurviveARestart() {
        ApplicationLogic logic = ApplicationLogic.getInstance(RuntimeEnvironment.getApplication());
        logic.setEULAAccepted(true);
        logic.setAutoSync(false);
        App.grantPermissions();
        logic.onSmsStatusRecived(new VVMSmsStatusResponse(READY));

        // Drops the singletons and creates the application again while preferences and files stay.
        // Anything read back below must therefore have been stored, not just held in memory.
        App.start();

        ApplicationLogic restarted = ApplicationLogic.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(restarted != logic);
        assertEquals(false, restarted.getAutoSync());
        assertEquals("0612345678", restarted.getMsisdn());
        assertTrue(Host.launch() instanceof HomeActivity);
    }
}
