/*
 * Keeps an app-wide preferences singleton: the constructor publishes itself and its
 * SharedPreferences, editor and EIPreferencesStore in static fields, and reads the build flavour
 * from the version string resource. Object storage calls are forwarded to the store, which
 * encrypts and caches them. Session state lives in dateAuthenticatedUntil, a deadline in
 * milliseconds that the timer methods push forward, backed by an alarm when the subclass supplies
 * a receiver class. Static pause and foreground flags are updated by the lifecycle setters.
 * Subclasses provide the session length and project key.
 */
package com.ei.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.controls.broadcast.EIBroadcastScheduler;
import com.ei.crypto.KeyProvider;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public abstract class EIPreferences
{

	//Constants
	public static final int             VERSION_TEST           = 0;
	public static final int             VERSION_RECETTE        = 1;
	public static final int             VERSION_PRODUCTION     = 2;
	public static final int             VERSION_SUBSTITUTION   = 3;
	public static final int             VERSION_DEVELOPPEMENT  = 4;
	public static final int             VERSION_SPID_TEST      = 5;
	public static final int             VERSION_SPID_RECETTE   = 6;

	public static final String          VERSION_TEST_STRING          = "test";
	public static final String          VERSION_RECETTE_STRING       = "recette";
	public static final String          VERSION_PRODUCTION_STRING    = "production";
	public static final String          VERSION_SUBSTITUTION_STRING  = "substitution";
	public static final String          VERSION_DEVELOPPEMENT_STRING = "developpement";
	public static final String          VERSION_SPID_TEST_STRING     = "spid_test";
	public static final String          VERSION_SPID_RECETTE_STRING  = "spid_recette";

	/**
	 * All four statics are overwritten by each construction, so the latest instance wins;
	 * getInstance and setInBackground need at least one instance to have been built.
	 */
	protected static EIPreferences             instance               = null;
	protected static SharedPreferences         sharedPreferences      = null;
	protected static SharedPreferences.Editor  editor                 = null;
	protected static EIPreferencesStore        store                  = null;

	private static boolean onPause = false;
	private static boolean inForeground = false;

	//Application version
	public int version = VERSION_TEST;

	/**
	 * -1 means no session (initial state or after cleanSession), -2 means forced expiry through
	 * setExpired, and any positive value is the epoch-millisecond deadline.
	 */
	protected long dateAuthenticatedUntil = -1L;

	@SuppressLint("CommitPrefEdits")
	protected EIPreferences(SharedPreferences sharedPrefs)
	{
		sharedPreferences = sharedPrefs;
		editor = sharedPreferences.edit();
		store = new EIPreferencesStore(this);

		instance = this;

		try
		{
			// Any string not matched below, or a failure reading the resource, falls back to
			// VERSION_TEST.
			String versionString = EIApplication.getResourcesContext().getString(R.string.version);

			if(VERSION_TEST_STRING.equals(versionString))
			{
				version = VERSION_TEST;
			}
			else if(VERSION_RECETTE_STRING.equals(versionString))
			{
				version = VERSION_RECETTE;
			}
			else if(VERSION_PRODUCTION_STRING.equals(versionString))
			{
				version = VERSION_PRODUCTION;
			}
			else if(VERSION_SUBSTITUTION_STRING.equals(versionString))
			{
				version = VERSION_SUBSTITUTION;
			}
			else if(VERSION_DEVELOPPEMENT_STRING.equals(versionString))
			{
				version = VERSION_DEVELOPPEMENT;
			}
			else if(VERSION_SPID_TEST_STRING.equals(versionString))
			{
				version = VERSION_SPID_TEST;
			}
			else if(VERSION_SPID_RECETTE_STRING.equals(versionString))
			{
				version = VERSION_SPID_RECETTE;
			}
			else
			{
				version = VERSION_TEST;
			}
		}
		catch(Exception e)
		{
			Log.e("No explicit version found. Will use Test.");
			version = VERSION_TEST;
		}

		dateAuthenticatedUntil = -1L;
	}

	public void clearSharedPreferences()
	{
		// commit writes synchronously; the store cache and KeyProvider cache are emptied as well,
		// so reads after this do not return values from before the wipe.
		editor.clear().commit();
		store.cache.clear();
		KeyProvider.clearCache();
	}

	public static boolean isOnPause()
	{
		return onPause;
	}

	public static boolean isInForeground()
	{
		return EIPreferences.inForeground;
	}

	/**
	 * onPause always takes the new value, but inForeground is only ever set to true here, when
	 * resuming without ignoreForegroundBoolean; only setInBackground sets it to false.
	 */
	public static void setOnPause(boolean isOnPause, boolean ignoreForegroundBoolean)
	{
		onPause = isOnPause;
		if(!ignoreForegroundBoolean && !onPause)
		{
			Log.v("Background/Foreground - App in foreground");
			inForeground = true;
		}
	}

	public static void setOnPause(boolean isOnPause)
    {
        setOnPause(isOnPause, false);
    }

	/**
	 * Going to the background clears KeyProvider's cache and the store's cache of plain JSON
	 * values, so later reads go back to storage and decrypt again.
	 */
	public static void setInBackground(boolean isInBackground)
	{
		Log.v("Background/Foreground - App in " + (isInBackground ? "background" : "foreground"));
		if(isInBackground) {
			KeyProvider.clearCache();
			store.clearCache();
		}
		EIPreferences.inForeground = !isInBackground;
	}

	public SharedPreferences.Editor getEditor()
	{
		return editor;
	}

	public SharedPreferences getSharedPreferences()
	{
		return sharedPreferences;
	}

	public static EIPreferences getInstance() throws NullPreferencesException
	{
		if(instance == null)
		{
			throw new NullPreferencesException();
		}
		else
		{
			return instance;
		}
	}

	public boolean storeObject(String stringKey, Object objectToPut)
	{
		return store.storeObject(stringKey, objectToPut);
	}

	public boolean storeUserSpecificObject(String stringKey, String userId, Object objectToPut)
	{
		return store.storeUserSpecificObject(stringKey, userId, objectToPut);
	}

	/**
	 * Returns defValue whenever the store yields null, which covers a missing key, a stored null
	 * and the read failures the store catches.
	 */
	public <T extends Serializable> T retrieveObject(String stringKey, T defValue)
	{
		T result = store.retrieveObject(stringKey, new TypeToken<T>() {});
        return result != null ? result : defValue;
	}

    public <T extends Serializable> T retrieveObject(String stringKey, TypeToken<T> type, T defValue)
    {
        T result = store.retrieveObject(stringKey, type);
        return result != null ? result : defValue;
    }

	public <T extends Serializable> T retrieveUserSpecificObject(String stringKey, String userId, T defValue)
	{
		T result = store.retrieveUserSpecificObject(stringKey, userId, new TypeToken<T>() {});
        return result != null ? result : defValue;
	}

    public <T extends Serializable> T retrieveUserSpecificObject(String stringKey, String userId, TypeToken<T> type, T defValue)
    {
        T result = store.retrieveUserSpecificObject(stringKey, userId, type);
        return result != null ? result : defValue;
    }

	public boolean removeObject(String stringKey)
	{
		return store.removeObject(stringKey);
	}

	public boolean removeUserSpecificObject(String stringKey, String userId)
	{
		return store.removeUserSpecificObject(stringKey, userId);
	}

	public boolean isSPIDVersion() {
		return version == VERSION_SPID_TEST || version == VERSION_SPID_RECETTE;
	}

	public boolean hasCookies()
	{
		return CookieManager.getInstance().hasCookies();
	}

	/**
	 * Start the disconnection timer
	 */
	public void initializeSessionTimer()
	{
		// Example: with a session length of 600000 ms started at time T, the deadline becomes T +
		// 600000 and the alarm, if any, is set for that moment.
		dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
		scheduleDisconnection();
	}

	/**
	 * Reset the disconnection timer
	 */
	public void updateSessionTimer()
	{
		// Only a running session (deadline above zero) is extended, so calls after cleanSession or
		// setExpired do not bring a session back.
		if(dateAuthenticatedUntil > 0)
		{
			dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
			scheduleDisconnection();
		}
	}

	private void scheduleDisconnection()
	{
		// With the default null receiver no alarm is scheduled, and expiry is only noticed when
		// isAuthenticated or hasExpired is called.
		Class<?> sessionTimeoutBroadcastReceiver = getSessionTimeoutBroadcastReceiver();
		if(sessionTimeoutBroadcastReceiver != null)
		{
			EIBroadcastScheduler.scheduleAlarm(new Intent(EIApplication.getResourcesContext(), sessionTimeoutBroadcastReceiver), dateAuthenticatedUntil);
		}
	}

	protected void cancelDisconnectionAlarm() {
		Class<?> sessionTimeoutBroadcastReceiver = getSessionTimeoutBroadcastReceiver();
		if(sessionTimeoutBroadcastReceiver != null)
		{
			// The Intent is built the same way as in scheduleDisconnection, so it targets the same
			// receiver class.
			EIBroadcastScheduler.cancelAlarm(new Intent(EIApplication.getResourcesContext(), sessionTimeoutBroadcastReceiver));
		}
	}

	protected Class<? extends EIBroadcastReceiver> getSessionTimeoutBroadcastReceiver() {
		return null;
	}

	public abstract int getSessionLength();

	public boolean isAuthenticated()
	{
		// Both sentinel values are negative, so -1 and -2 always give false here.
		return dateAuthenticatedUntil >= System.currentTimeMillis();
	}

	public boolean hasExpired()
	{
		// True for a forced expiry (-2) or a passed deadline; false when no session was ever
		// started or it was cleaned (-1).
		return dateAuthenticatedUntil != -1L && !isAuthenticated();
	}

	public void setExpired() {
		dateAuthenticatedUntil = -2L;
	}

	public void cleanSession()
	{
		// Resetting to -1 makes hasExpired return false, unlike setExpired.
		dateAuthenticatedUntil = -1L;
		CookieManager.getInstance().removeAllCookie();
	}

	public void loadInCache(String[] keys) {
		store.loadInCache(keys);
	}

	public abstract String getProjectKey();
}
