/*
 * Checks how the body of a VVM status SMS becomes a config. A ready status with all its fields
 * gives a usable config. A password ending in equals signs keeps them. An unrecognised status
 * letter gives no config at all. Each test builds the response straight from the SMS text and
 * reads the result back through its getters.
 */
package com.ei.vvm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VVMSmsStatusResponseTest {

    @Test
    public void readyStatusGivesAUsableConfig() {
        // The asserts below expect st=R to become VVMStatus.Ready and rc=0 to become
        // VVMReturnCodes.Success. They expect srv, ipt, u and pw to fill host, port, login and
        // password; dn is not checked.
        VVMSmsStatusResponse response = new VVMSmsStatusResponse(
                "//VVM:STATUS:st=R;rc=0;srv=127.0.0.1;ipt=1143;u=0612345678;pw=secret;dn=777");

        VVMConfig config = response.getVvmConfig();
        assertTrue(config.isUsable());
        assertEquals("127.0.0.1", config.getServerHost());
        assertEquals(1143, config.getServerPort());
        assertEquals("0612345678", config.getLogin());
        assertEquals("secret", config.getPassword());
        assertEquals(VVMStatus.Ready, config.getStatus());
        assertEquals(VVMReturnCodes.Success, response.getVvmReturnCodes());
    }

    @Test
    public void passwordMayHoldEqualsSigns() {
        // The password value ends in two equals signs, and the test expects both kept, so a field
        // may only be split at its first equals sign.
        VVMSmsStatusResponse response = new VVMSmsStatusResponse(
                "//VVM:STATUS:st=R;rc=0;srv=127.0.0.1;ipt=1143;u=0612345678;pw=c2VjcmV0==;dn=777");

        assertEquals("c2VjcmV0==", response.getVvmConfig().getPassword());
    }

    @Test
    public void unknownStatusGivesNoConfig() {
        VVMSmsStatusResponse response = new VVMSmsStatusResponse(
                "//VVM:STATUS:st=X;rc=0;srv=127.0.0.1;ipt=1143;u=0612345678;pw=secret");

        // An unknown status letter yields a null config, not a config marked unusable.
        assertNull(response.getVvmConfig());
    }
}
