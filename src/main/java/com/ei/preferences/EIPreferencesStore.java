/*
 * Stores objects as encrypted JSON in SharedPreferences and keeps their plain JSON in an in-memory
 * cache keyed by the plain key. A write serializes with Gson, skips storage if the cache already
 * holds the same JSON, and otherwise encrypts key and value with the keystore scheme on API 23 and
 * later or the derivation scheme before that. A read is served from the cache when possible;
 * otherwise retrieveEncryptedValue looks the key up under the keystore, derivation and legacy
 * schemes in turn and rewrites older entries under a newer scheme. User-specific variants append a
 * hash of the user id to the key.
 */
package com.ei.preferences;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.ei.crypto.EIPreferencesCache;
import com.ei.crypto.Encryption;
import com.ei.utils.Log;
import com.ei.webservice.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;

import org.jetbrains.annotations.Nullable;

public class EIPreferencesStore
{

	/**
	 * Static, so lookups and migrations are serialized across all store instances, not just this
	 * one.
	 */
	private static final Object synchronizeObject = new Object();
	private static final boolean VERBOSE = false;

	/**
	 * Maps plain key to plain JSON; a key mapped to null records that nothing is stored, which
	 * differs from a key not cached at all. EIPreferences clears it directly.
	 */
	protected EIPreferencesCache cache = new EIPreferencesCache();

	private EIPreferences eiPreferences;

	public EIPreferencesStore(EIPreferences eiPreferences)
	{
		this.eiPreferences = eiPreferences;
	}

	private EIPreferences getEiPreferences()
	{
		return eiPreferences;
	}

	public boolean storeObject(String stringKey, Object objectToPut)
	{
		try
		{
			String EIStringToPut;
			long startTime = System.currentTimeMillis();

			EIStringToPut = JSONUtils.getEIGsonParser().toJson(objectToPut);

			// Example: storing an equal object twice gives the same JSON the second time, so
			// nothing is encrypted or written and true is still returned.
			if(cache.containsKey(stringKey) && ((cache.get(stringKey) == null && EIStringToPut == null) || (cache.get(stringKey) != null && cache.get(stringKey).equals(EIStringToPut))))
			{
				Log.d("Cache already up-to-date for: " + stringKey);
			}
			else
			{
				String encryptedKey;
				String encryptedStringToPut;
				// Keys are encrypted too; reads re-encrypt the plain key and look up the result,
				// so key encryption has to produce the same output for the same input.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					encryptedKey = Encryption.encrypt(stringKey, Encryption.Method.KEYSTORE_256_ECB);
					encryptedStringToPut = Encryption.encrypt(EIStringToPut, Encryption.Method.KEYSTORE_256_CBC);
				}
				else
				{
					encryptedKey = Encryption.encrypt(stringKey, Encryption.Method.DERIVATION_256_ECB);
					encryptedStringToPut = Encryption.encrypt(EIStringToPut, Encryption.Method.DERIVATION_256_CBC);
				}

				//encryption time
				if(VERBOSE)
				{
					long endTime = System.currentTimeMillis();
					Log.i("Storage - Encryption took " + (endTime - startTime) / 1000f + " seconds to execute");
				}

				getEiPreferences().getEditor().putString(encryptedKey, encryptedStringToPut);

				if(VERBOSE)
				{
					startTime = System.currentTimeMillis();
				}
				// apply queues the write asynchronously; the cache is updated right after, so
				// reads in this process see the new value at once.
				getEiPreferences().getEditor().apply();
				if(VERBOSE)
				{
					long endTime = System.currentTimeMillis();
					Log.i("Storage - Storing in shared preferences took " + (endTime - startTime) / 1000f + " seconds to execute");
				}

				cache.put(stringKey, EIStringToPut);
			}

			return true;
		}
		catch(Exception e)
		{
			Log.e(e);
		}

		// Any exception from serializing, encrypting or writing is logged and reported as false,
		// and the cache is left as it was.
		return false;
	}

	public boolean storeUserSpecificObject(String stringKey, String userId, Object objectToPut)
	{
		try
		{
			// getHashedId throws on a null userId, which ends up as false here.
			return storeObject(stringKey + getHashedId(userId), objectToPut);
		}
		catch(Exception ex)
		{
			Log.e(ex);
		}

		return false;
	}

	@Nullable
	public <T> T retrieveObject(String keyName, TypeToken<T> typeToken)
	{
		T result = null;

		if(cache.containsKey(keyName))
		{
			Log.d("Cache hit for: " + keyName);
			// A cached null becomes a null result, since Gson returns null for null input.
			result = JSONUtils.getEIGsonParser().fromJson(cache.get(keyName), typeToken.getType());
		}
		else
		{
			try
			{
				long startTime = System.currentTimeMillis();

				PreferenceEntry entry = retrieveEncryptedValue(keyName);

				// A stored value that fails to decrypt is logged and not cached, so the next call
				// tries storage again.
				if(entry.encryptedValue !=  null && entry.value == null)
				{
					Log.e("Error decoding : " + entry.encryptedValue + " returned null for key " + keyName);
				}
				else
				{
					if(entry.encryptedKey != null && entry.encryptedValue == null)
					{
						cache.put(keyName, null);
					}

					//decryption time
					if(VERBOSE)
					{
						long endTime = System.currentTimeMillis();
						Log.i("Storage - Decryption took " + (endTime - startTime) / 1000f + " seconds to execute");
						startTime = System.currentTimeMillis();
					}

					result = JSONUtils.getEIGsonParser().fromJson(entry.value, typeToken.getType());

					if(VERBOSE)
					{
						long endTime = System.currentTimeMillis();
						Log.i("Storage - Parsing took " + (endTime - startTime) / 1000f + " seconds to execute");
					}

					// Caches the plain JSON, or null when no scheme had an entry, so repeated
					// reads of a missing key skip decryption.
					cache.put(keyName, entry.value);
				}
			}
			catch(Exception e)
			{
				// Parse or decryption errors give null, which EIPreferences turns into the
				// caller's default.
				result = null;

				Log.e(e);
			}
		}

		return result;
	}

	/**
	 * Schemes are tried newest first and the search stops at the first one holding a stored entry;
	 * if none does, the returned encryptedKey is the legacy one.
	 */
	private PreferenceEntry retrieveEncryptedValue(String keyName) {

		synchronized(synchronizeObject)
		{

			String value;
			String encryptedValue = null;
			String encryptedKey;

			//try to get from the KEYSTORE 256 method
			encryptedKey = Encryption.encrypt(keyName, Encryption.Method.KEYSTORE_256_ECB);
			if(encryptedKey != null)
			{
				encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
			}

			if(encryptedValue != null)
			{
				value = Encryption.decrypt(encryptedValue, Encryption.Method.KEYSTORE_256_CBC);
			}
			else
			{
				value = null;
			}

			//try to get from the DERIVATION 256 method
			if(encryptedValue == null)
			{
				encryptedKey = Encryption.encrypt(keyName, Encryption.Method.DERIVATION_256_ECB);
				if(encryptedKey != null)
				{
					encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
				}

				if(encryptedValue != null)
				{
					value = Encryption.decrypt(encryptedValue, Encryption.Method.DERIVATION_256_CBC);

					// On API 23 and later a decrypted derivation entry is removed and written again
					// with keystore encryption; on older devices it is left in place.
					if (value != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Log.d("Newer method available, try to remove value from DERIVATION 256 and encrypt with KEYSTORE");
						// The derivation entry is removed before the keystore copy is written; the
						// returned entry still describes the old derivation key and value.
						removeObjectFromEncryptedKey(encryptedKey);

						eiPreferences.getEditor().putString(
								Encryption.encrypt(keyName, Encryption.Method.KEYSTORE_256_ECB),
								Encryption.encrypt(value, Encryption.Method.KEYSTORE_256_CBC)
						).apply();
						Log.d("Value successfuly migrated to the KEYSTORE method");
					}
				}
			}

			//try to get from the LEGACY 128 method
			if(encryptedValue == null)
			{
				encryptedKey = Encryption.encrypt(keyName, Encryption.Method.LEGACY_128_ECB);
				if(encryptedKey != null)
				{
					encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
				}

				if(encryptedValue != null)
				{
					try
					{
						value = Encryption.decryptValueLegacy(encryptedValue, encryptedKey);
						// Unlike the derivation case, a decrypted legacy entry is moved on every
						// API level: to the keystore scheme on API 23 and later, to the derivation
						// scheme before that.
						removeObjectFromEncryptedKey(encryptedKey);

						//move everything to new method
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Log.d("Newer method available, try to remove value from LEGACY 128 and encrypt with KEYSTORE");

							eiPreferences.getEditor().putString(
									Encryption.encrypt(keyName, Encryption.Method.KEYSTORE_256_ECB),
									Encryption.encrypt(value, Encryption.Method.KEYSTORE_256_CBC)
							).apply();

							Log.d("Value successfuly migrated to the KEYSTORE method");
						}
						else
						{
							Log.d("Newer method available, try to remove value from LEGACY 128 and encrypt with DERIVATION 256");

							eiPreferences.getEditor().putString(
									Encryption.encrypt(keyName, Encryption.Method.DERIVATION_256_ECB),
									Encryption.encrypt(value, Encryption.Method.DERIVATION_256_CBC)
							).apply();

							Log.d("Value successfuly migrated to the DERIVATION 256 method");
						}
					}
					catch(Exception e)
					{
						// If legacy decryption throws, value stays null while encryptedValue is
						// set, which callers treat as a decryption error.
						Log.e(e);
					}
				}
				else
				{
					value = null;
				}
			}

			return new PreferenceEntry(keyName, value, encryptedKey, encryptedValue);
		}
	}

	public <T> T retrieveUserSpecificObject(String keyName, String userId, TypeToken<T> typeToken)
	{
		T result = null;

		try
		{
			result = retrieveObject(keyName + getHashedId(userId), typeToken);
		}
		catch(Exception ex)
		{
			Log.e(ex);
		}

		return result;
	}


	/**
	 * Removes the object from the SharedPreferences storage.
	 *
	 * @param keyname the key of the object to remove
	 *
	 * @return true if the keyname was found in sharedPreferences.
	 */
	public boolean removeObject(String keyname)
	{
		boolean result = false;
		try
		{
			SharedPreferences sharedPreferences = eiPreferences.getSharedPreferences();
			String keyEntry = Encryption.encrypt(keyname, Encryption.Method.KEYSTORE_256_ECB);

			// Only the first scheme holding the key is cleared, checked in the same newest-first
			// order as reads.
			if(sharedPreferences.contains(keyEntry))
			{
				result = true;

				sharedPreferences.edit().remove(keyEntry).apply();
			}
			else
			{
				keyEntry = Encryption.encrypt(keyname, Encryption.Method.DERIVATION_256_ECB);

				if(sharedPreferences.contains(keyEntry))
				{
					result = true;

					sharedPreferences.edit().remove(keyEntry).apply();
				}
				else
				{
					keyEntry = Encryption.encrypt(keyname, Encryption.Method.LEGACY_128_ECB);

					if(sharedPreferences.contains(keyEntry))
					{
						result = true;

						sharedPreferences.edit().remove(keyEntry).apply();
					}
				}
			}

			// The cache records the key as absent even when nothing was found, so the next read
			// returns null without touching storage.
			cache.put(keyname, null);
		}
		catch(Exception e)
		{
			result = false;
			Log.e(e);
		}

		return result;
	}

	private boolean removeObjectFromEncryptedKey(String encryptedKey)
	{
		try
		{
			// commit writes synchronously, before the migrated copy is queued.
			eiPreferences.getEditor().remove(encryptedKey).commit();
			return true;
		}
		catch(Exception e)
		{
			Log.e(e);
		}

		return false;
	}

	public boolean removeUserSpecificObject(String stringKey, String userId)
	{
		try
		{
			return removeObject(stringKey + getHashedId(userId));
		}
		catch(Exception ex)
		{
			Log.e(ex);
		}

		return false;
	}

	public void clearCache()
	{
		cache.clear();
	}

	/**
	 * Example: a SHA-256 digest is 32 bytes, which Base64 without line breaks turns into 44
	 * characters, so the key "profile" for a user becomes "profile" followed by those 44
	 * characters. Bytes come from the platform default charset.
	 */
	private static String getHashedId(String userId) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		//noinspection CharsetObjectCanBeUsed
		byte[] messageDigest = md.digest(userId.getBytes());
		String result = Base64.encodeToString(messageDigest, Base64.NO_WRAP);

		Log.d("Result hash id " + result);
		return result;
	}

	public void loadInCache(String[] keys) {

		// Keys already cached are skipped. Entries whose key could not be encrypted or whose value
		// failed to decrypt are logged and left uncached; absent keys are cached as null.
		for(String keyName : keys)
		{
			if(!cache.containsKey(keyName))
			{
				PreferenceEntry entry = retrieveEncryptedValue(keyName);

				if(entry == null || entry.encryptedKey == null || (entry.encryptedValue != null && entry.value == null))
				{
					Log.e("loadincache: error entry null or decryption error for " + keyName);
				}
				else
				{
					cache.put(keyName, entry.value);
				}
			}
		}
	}

	/**
	 * value is the decrypted plain JSON or null; encryptedKey is the key of the last scheme tried,
	 * and encryptedValue is the raw stored string; either may be null.
	 */
	private static class PreferenceEntry
	{

		public String key;
		public String value;

		public String encryptedKey;
		public String encryptedValue;

		public PreferenceEntry(String key, String value, String encryptedKey, String encryptedValue)
		{
			this.key = key;
			this.value = value;

			this.encryptedKey = encryptedKey;
			this.encryptedValue = encryptedValue;
		}
	}
}
