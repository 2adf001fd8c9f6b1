/*
 * A HashMap of strings that stores both keys and values in Triple DES encrypted, Base64 text form.
 * Keys are encrypted in ECB mode, which always maps the same plain key to the same stored key, so
 * lookups can re-encrypt the key and find it. Values are encrypted in CBC mode with a new IV on
 * each put, and the IV is stored in front of the ciphertext so get can decrypt it. Each overridden
 * method takes a private lock and calls init first; other inherited HashMap methods are not
 * overridden and work on the encrypted Base64 strings.
 */
package com.ei.crypto;

import android.util.Base64;

import com.ei.utils.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EIPreferencesCache extends HashMap<String, String> {
    /**
     * The two ECB ciphers are set up once and reused for every key, since ECB needs no IV.
     */
    private Cipher ECBEncryptCipher = null;
    private Cipher CBCEncryptCipher = null;
    private Cipher ECBDecryptCipher = null;
    private Cipher CBCDecryptCipher = null;
    private final Object synchronizeObject = new Object();
    /**
     * Marks that ECBEncryptCipher was created and set up; the other ciphers are checked with null
     * instead.
     */
    private boolean ECBEncryptReady = false;

    /**
     * Called under the lock by every overridden method; a cipher that failed to be created is
     * tried again on the next call.
     */
    private void init() {
        if (!ECBEncryptReady) {
            try {
                ECBEncryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                ECBEncryptCipher.init(Cipher.ENCRYPT_MODE,
                        KeyProvider.TripleDES.getKey());
                ECBEncryptReady = true;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                Log.e(e);
            }
        }

        if (CBCEncryptCipher == null) {
            try {
                // The CBC ciphers are only created here; they are set up on each call because
                // every put needs a new IV and every get uses the IV stored with the value.
                CBCEncryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                Log.e(e);
            }
        }

        if (ECBDecryptCipher == null) {
            try {
                ECBDecryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                ECBDecryptCipher.init(Cipher.DECRYPT_MODE,
                        KeyProvider.TripleDES.getKey());
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                Log.e(e);
            }
        }

        if (CBCDecryptCipher == null) {
            try {
                CBCDecryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                Log.e(e);
            }
        }
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized (synchronizeObject) {
            init();
            boolean result = false;

            try {
                // The key is encrypted exactly as put does, so it matches the stored key; NO_WRAP
                // keeps line breaks out, so equal bytes give equal strings.
                result = super.containsKey(Base64.encodeToString(ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP));
            } catch (IllegalBlockSizeException | BadPaddingException | IllegalStateException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    @Override
    public String get(Object key) {
        String b64value;
        String result = null;

        synchronized (synchronizeObject) {
            init();

            try {
                b64value = super.get(Base64.encodeToString(ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP));

                if (b64value == null) {
                    // A missing key gives null.
                    return result;
                }

                byte[] cipher = Base64.decode(b64value, Base64.NO_WRAP);

                // The first 8 bytes are the IV written by put (the Triple DES block size).
                // Example: a 5-byte value pads to 8 bytes of ciphertext, so 16 stored bytes are
                // split into 8 IV bytes and 8 ciphertext bytes.
                CBCDecryptCipher.init(Cipher.DECRYPT_MODE,
                        KeyProvider.TripleDES.getKey(),
                        new IvParameterSpec(Arrays.copyOfRange(cipher, 0, 8)));

                return new String(CBCDecryptCipher.doFinal(Arrays.copyOfRange(cipher, 8, cipher.length)));
            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalStateException e) {
                // A decryption failure is logged and yields null, the same as a missing key.
                Log.e(e);
            }

            return result;
        }
    }

    @Override
    public String put(String key, String value) {
        synchronized (synchronizeObject) {
            init();

            try {
                String b64key = Base64
                        .encodeToString(
                                ECBEncryptCipher.doFinal(key.getBytes()),
                                Base64.NO_WRAP);

                if (value == null) {
                    // A null value is stored as null under the encrypted key, so get cannot tell
                    // it from a missing key.
                    return super.put(b64key, null);
                }

                // Set up without an IV, the cipher makes a random one, which getIV reads back
                // after encrypting.
                CBCEncryptCipher.init(Cipher.ENCRYPT_MODE,
                        KeyProvider.TripleDES.getKey());
                byte[] cipherValue = CBCEncryptCipher.doFinal(value.getBytes());
                byte[] iv = CBCEncryptCipher.getIV();
                // Stored layout is IV followed by ciphertext, the order get relies on.
                byte[] finalCipher = new byte[cipherValue.length + iv.length];

                System.arraycopy(iv, 0, finalCipher, 0, iv.length);
                System.arraycopy(cipherValue, 0, finalCipher, iv.length,
                        cipherValue.length);

                String b64value = Base64.encodeToString(finalCipher,
                        Base64.NO_WRAP);

                // The returned previous value is the stored Base64 ciphertext, not the plain text.
                return super.put(b64key, b64value);
            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | IllegalStateException e) {
                Log.e(e);
            }

            // On failure nothing is stored and null is returned.
            return null;
        }
    }
}
