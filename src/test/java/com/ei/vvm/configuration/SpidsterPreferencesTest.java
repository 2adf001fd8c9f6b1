/*
 * Checks the encrypted preference store. An object stored under a key is read back from the file
 * field by field, and neither the key name nor the secrets appear in plain text. An entry written
 * with the older derivation methods is read and then rewritten under the key store method. A
 * corrupted stored value reads as the default null. Each test starts from an emptied store, with
 * the key store provider installed before the preferences instance is made.
 */
package com.ei.vvm.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ei.crypto.Encryption;
import com.ei.preferences.EIPreferences;
import com.ei.stubs.AndroidKeyStoreProvider;
import com.ei.vvm.client.VVMConfig;
import com.ei.vvm.client.VVMStatus;
import com.ei.vvm.controls.application.SpidsterApplication;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpidsterApplication.class)
public class SpidsterPreferencesTest {

    private static final String KEY = "vvm_config";
    /**
     * Tells retrieveObject which class the stored JSON is turned back into.
     */
    private static final TypeToken<VVMConfig> TYPE = TypeToken.get(VVMConfig.class);

    private SpidsterPreferences preferences;

    @Before
    public void setUp() {
        // Put in place before the instance is created, so the key store encryption used when
        // storing works inside the test JVM.
        AndroidKeyStoreProvider.install();
        preferences = SpidsterPreferences.createInstance(RuntimeEnvironment.getApplication());
        // Empties the file, so each test sees only the entries it writes itself.
        preferences.clearSharedPreferences();
    }

    @Test
    public void storedObjectComesBackEqualAndIsNotInPlainText() {
        VVMConfig config = new VVMConfig("0612345678", "s3cr3t-pass", "imap.example.org", 993, VVMStatus.Ready);

        preferences.storeObject(KEY, config);
        // Going to the background drops the caches, so the value is read back from the file.
        EIPreferences.setInBackground(true);
        VVMConfig read = preferences.retrieveObject(KEY, TYPE, null);

        assertEquals(config.getLogin(), read.getLogin());
        assertEquals(config.getPassword(), read.getPassword());
        assertEquals(config.getServerHost(), read.getServerHost());
        assertEquals(config.getServerPort(), read.getServerPort());
        assertEquals(config.getStatus(), read.getStatus());
        // Walks every raw entry in the file, joined as key=value, so the plain key name, the
        // password or the login must not show up in any key or value.
        for (Map.Entry<String, ?> entry : preferences.getSharedPreferences().getAll().entrySet()) {
            String text = entry.getKey() + "=" + entry.getValue();
            assertFalse(text, text.contains(KEY) || text.contains("s3cr3t-pass") || text.contains("0612345678"));
        }
    }

    @Test
    public void valueOfTheDerivationMethodIsReadAndMovedToTheKeyStore() {
        // Builds an entry the way the derivation methods wrote it: the key is encrypted with ECB
        // and the value with CBC. The value is the JSON of a string, hence the inner quotes.
        String oldKey = Encryption.encrypt(KEY, Encryption.Method.DERIVATION_256_ECB);
        preferences.getEditor().putString(oldKey, Encryption.encrypt("\"value\"", Encryption.Method.DERIVATION_256_CBC)).commit();

        assertEquals("value", preferences.retrieveObject(KEY, TypeToken.get(String.class), null));
        // Reading migrates the entry: the old key is gone and the value now sits under the key
        // encrypted with the key store method.
        assertFalse(preferences.getSharedPreferences().contains(oldKey));
        assertTrue(preferences.getSharedPreferences().contains(Encryption.encrypt(KEY, Encryption.Method.KEYSTORE_256_ECB)));
    }

    @Test
    public void tamperedValueIsNotReturned() {
        preferences.storeObject(KEY, new VVMConfig("0612345678", "s3cr3t-pass", "imap.example.org", 993, VVMStatus.Ready));
        String encryptedKey = Encryption.encrypt(KEY, Encryption.Method.KEYSTORE_256_ECB);
        // Replaces the stored ciphertext with other text of the same form, so decrypting it cannot
        // give back the stored object.
        preferences.getEditor().putString(encryptedKey, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=").commit();
        // Needed here too, or the read could be served from the cache holding the object stored
        // above and never touch the altered file.
        EIPreferences.setInBackground(true);

        assertNull(preferences.retrieveObject(KEY, TYPE, null));
    }
}
