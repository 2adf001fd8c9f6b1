/*
 * Tests that EILocationProvider's getLastLocation gives the last known network fix only when it is
 * recent, with fixes planted through Robolectric's shadow LocationManager.
 */
package com.ei.location;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EILocationProviderTest {

    @Test
    public void aLastKnownFixOlderThanTheMaximumAgeIsNotGivenAsTheCurrentPosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location is granted so the provider may read network fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The static instance is cleared before getInstance, so the provider under test is
        // obtained fresh for this application.
        EILocationProvider.instance = null;
        EILocationProvider provider = EILocationProvider.getInstance(app);

        Location hoursOld = new Location(LocationManager.NETWORK_PROVIDER);
        // Three hours back is 10,800,000 ms; with a null result here and a result for the
        // one-minute fix below, the maximum age lies between the two.
        hoursOld.setTime(System.currentTimeMillis() - 3 * 3600000L);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, hoursOld);
        assertNull(provider.getLastLocation());

        Location recent = new Location(LocationManager.NETWORK_PROVIDER);
        recent.setTime(System.currentTimeMillis() - 60000L);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, recent);
        // assertSame requires the very Location object set on the shadow to be returned.
        assertSame(recent, provider.getLastLocation());
    }
}
