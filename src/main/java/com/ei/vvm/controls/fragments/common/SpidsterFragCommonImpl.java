/*
 * Helper shared by fragments. It remembers whether the current web service call failed, and only
 * when a call finishes without an error does it refresh the session timer through the fragment's
 * preferences. The error flag is valid only if onServiceStarted runs before onError and
 * onServiceFinished for the same call. Creating the helper also turns on the fragment's options
 * menu.
 */
package com.ei.vvm.controls.fragments.common;

import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.NullPreferencesException;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.WebServiceException;

public class SpidsterFragCommonImpl implements WebServiceListener {
	private EIFragment fragment;
	/**
	 * Cleared when a service starts and set by onError, so it describes only the latest call.
	 */
	private boolean wsError = false;

	public SpidsterFragCommonImpl(final EIFragment fragment) {
		this.fragment = fragment;

		fragment.setHasOptionsMenu(true);
	}

	public boolean willDisplayASpidView() {
		return false;
	}

	public int getErrorReloadLayoutId() {
		return 0;
	}

	@Override
	public void onError(final WebServiceException e, final WebService ws) {
		this.wsError = true;
	}

	@Override
	public void onServiceStarted(final WebService ws) {
		this.wsError = false;
	}

	@Override
	public void onServiceFinished(final WebService ws) {
		// Only successful calls extend the session, and any exception thrown while updating the
		// timer is ignored.
		if (!this.wsError) {
			try {
				this.fragment.getPreferences().updateSessionTimer();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Returns the app-wide preferences singleton, and lets a NullPreferencesException through when
	 * it has not been created yet.
	 */
	public SpidsterPreferences getPreferences() throws NullPreferencesException {
		try {
			return SpidsterPreferences.getInstance();
		} catch (final NullPreferencesException e) {
			throw e;
		}
	}
}
