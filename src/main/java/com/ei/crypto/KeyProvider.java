package com.ei.crypto;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.ei.EIApplication;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEKeySpec;

public class KeyProvider {
	private static final String LISA_KEY = "=?Yp4+`ag;{FG=J";
	private static final String USER_KEY_KEY = "je`S_WP;zXm//7b";

	public static void clearCache() {
		// Both caches are cleared so the next getKey() re-reads salt and uuid and rebuilds the
		// password; clearing only one would leave a key derived from the old password.
		Derivation256.key = null;
		Derivation256.PASSWORD = null;
	}

	/** Key derivation with PBKDF2WithHmacSHA1 and 256-bit key length. */
	protected static class Derivation256
	{
		private static final int KEY_LENGTH = 256;
		private static final int ITERATIONS = 1024;
		
		private static final String SALT_KEY = "<-{+`:-;?]~@]~({";
		private static final String UUID_KEY = "%wv+?x#t@3+ye&f";
		
		private static String PASSWORD;
		
		private static byte[] key = null;

		@Nullable
		public static byte[] getKey() {
			// The derived key is cached for the process. If derivation fails the cache stays null,
			// so each later call tries again and returns null until it succeeds.
			if(key == null) {
				byte[] salt = getSalt();
	
				// String for key derivation.
				try {
					SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					// getPassword() may return null; the resulting NullPointerException is caught
					// below and the method returns null. A null salt from getSalt() is also caught
					// here.
					PBEKeySpec keySpec = new PBEKeySpec(getPassword().toCharArray(),
							salt, ITERATIONS, KEY_LENGTH);
					// With KEY_LENGTH 256 the encoded key is 32 bytes long.
					key = secretKeyFactory.generateSecret(keySpec).getEncoded();
				} catch (NoSuchAlgorithmException | InvalidKeySpecException | NullPointerException e) {
					e.printStackTrace();
				}
			}

			return key;
		}
	
		/*	Key is generated from super secret key combined with phone fingerprint,
		 *  project key from server configuration and a stored random uuid.
		 */
		@Nullable private static String getPassword() {
			// The password is cached only when built; on a preferences failure it stays null and
			// is rebuilt on the next call.
			if(PASSWORD == null) {
				try {
					// String concatenation turns a null uuid or OS id into the text "null", so the
					// password then differs from the one built once those values exist.
					PASSWORD = LISA_KEY + PhoneFingerprinting.getOsId(EIApplication.getResourcesContext())
							+ EIPreferences.getInstance().getProjectKey() + getUUID();
				} catch (NullPreferencesException e) {
					Log.e(e);
				}
			}

			return PASSWORD;
		}
	
		private static byte[] getSalt() {
			byte[] salt = null;
			try {
				// Get previous salt from preferences to be edited.
				SharedPreferences sp = EIPreferences.getInstance().getSharedPreferences();
				// The salt is stored once and reused; deleting it changes every key derived
				// afterwards.
				String saltText = sp.getString(SALT_KEY, null);
	
				if(saltText == null) {
					// Generate new length 32 byte (=256 bit) salt.
					salt = new byte[32];
					SecureRandom rnd = new SecureRandom();
					rnd.nextBytes(salt);
	
					// Save salt in shared preferences.
					saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
					// apply() writes asynchronously, while the freshly generated salt is returned
					// and used at once.
					sp.edit().putString(SALT_KEY, saltText).apply();
	
				} else {
	
					// Get salt from preferences.
					salt = Base64.decode(saltText, Base64.NO_WRAP);
				}
			} catch (NullPreferencesException e) {
				Log.e(e);
			}
	
			return salt;
		}
		
		@Nullable
		private static String getUUID() {
			String uuid = null;
			try {
				// Get previous uuid from preferences.
				SharedPreferences sp = EIPreferences.getInstance().getSharedPreferences();
				// The uuid, like the salt, is created on first use and must stay stable for the
				// derived key to stay the same.
				uuid = sp.getString(UUID_KEY, null);
	
				if (uuid == null) {
					// Generate new random uuid.
					uuid = UUID.randomUUID().toString();
	
					// Save uuid in preferences.
					sp.edit().putString(UUID_KEY, uuid).apply();
				}
			} catch (NullPreferencesException e) {
				Log.e(e);
			}
	
			return uuid;
		}
	}

	/**
	 * Version 128.
	 * 
	 * @deprecated Use {@link Derivation256#getKey()}
	 */
	@Deprecated
	public static class Legacy128
	{
		/**
		 * Generates key from Super secret LISA key and phone's fingerprint and
		 * project key from the server configuration.
		 * 
		 * @return String
		 *            Unique code for the encryption of the user account
		 */
		public static String getKey() throws Exception
		{
			/* LISA key + phone fingerprint + server configuration key + user key. */
			return getUserKeyEncodingKey() + getUserKey();
		}
	
		/**
		 * @return String
		 *            Unique code for the encryption of the user account
		 */
		public static String getKey(String addition) throws Exception
		{
			// With addition "x" the result is getKey() followed by "x".
			return getKey() + addition;
		}
	
		/**
		 * Gets user key to encrypt database.
		 */
		private static String getUserKey() throws Exception
		{
			String key;
	
			/* Check if the key is already present. */
			String encryptedUserKey = EIPreferences.getInstance().getSharedPreferences().getString(Encryption.encrypt(getUserKeyEncodingKey(), USER_KEY_KEY), null);
	
			// The preference entry name is itself encrypted with the encoding key, so a change in
			// the OS id or project key looks like a missing key and a new one is generated.
			if (encryptedUserKey == null)
			{
				Log.v("Generating new user key");
				key = generateUserKey();
			}
			else
			{
				key = Encryption.decrypt(getUserKeyEncodingKey(), encryptedUserKey);
			}
	
			return key;
		}
	
		/**
		 * Returns key generated from Super secret LISA key and phone fingerprint
		 * and configuration key.
		 */
		private static String getUserKeyEncodingKey() throws Exception
		{
			// The order of the three parts matters: reordering them yields a different encoding
			// key and orphans stored user keys.
			String key = "";
			key += LISA_KEY; // Super secret LISA key.
			key += PhoneFingerprinting.getOsId(EIApplication.getResourcesContext()); // Android id (fingerprinting)
			key += EIPreferences.getInstance().getProjectKey();
	
			return key;
		}
	
		/**
		 * Generate user key for database encryption.
		 */
		@SuppressLint("SecureRandom")
		private static String generateUserKey() throws Exception
		{
			KeyGenerator kGen;
			SecretKey sKey;
			String userKey;
	
			kGen = KeyGenerator.getInstance("AES");
			SecureRandom sr = new SecureRandom();
			kGen.init(128, sr);
			sKey = kGen.generateKey();
	
			/* Store encrypted user key in preferences. */
			userKey = Arrays.toString(sKey.getEncoded());
			String encryptedUserKey = Encryption.encrypt(getUserKeyEncodingKey(), userKey);
			EIPreferences.getInstance().getEditor().putString(Encryption.encrypt(getUserKeyEncodingKey(), USER_KEY_KEY), encryptedUserKey);
			// commit() writes synchronously, so the key is persisted before it is returned.
			EIPreferences.getInstance().getEditor().commit();
	
			return userKey;
		}
	}

	/** 3DES. */
	public static class TripleDES
	{
		public static SecretKey getKey()
		{
			SecretKey key = null;
			try {
				/* Always first derivate key. */
				byte[] derivatedKey = Derivation256.getKey();

				/* Generate 3DES key. */
				SecretKeyFactory keyFactory = null;
				keyFactory = SecretKeyFactory.getInstance("DESede");
				// DESedeKeySpec reads only the first 24 of the 32 derived bytes. A null derived
				// key raises NullPointerException, caught below, and the method returns null.
				key = keyFactory.generateSecret(new DESedeKeySpec(derivatedKey));
			} catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException | NullPointerException e) {
				e.printStackTrace();
			}

			return key;
		}
	}
}
