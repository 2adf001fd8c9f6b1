/*
 * Base fragment that hands its web service callbacks and preferences lookup to a
 * SpidsterFragCommonImpl built around itself. In each callback the helper runs before the
 * superclass, so the error flag is set or cleared before the base fragment reacts.
 */
package com.ei.vvm.controls.fragments.common;

import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.NullPreferencesException;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.WebServiceException;

public abstract class SpidsterFragment extends EIFragment implements WebServiceListener {
	/**
	 * Built during field initialisation with this fragment, and the helper's constructor enables
	 * the options menu on it.
	 */
	private final SpidsterFragCommonImpl commonFragImpl = new SpidsterFragCommonImpl(this);

	@Override
	public int getErrorReloadLayoutId() {
		return this.commonFragImpl.getErrorReloadLayoutId();
	}

	@Override
	public void onError(final WebServiceException e, final WebService ws) {
		this.commonFragImpl.onError(e, ws);
		super.onError(e, ws);
	}

	@Override
	public void onServiceStarted(final WebService ws) {
		this.commonFragImpl.onServiceStarted(ws);
		super.onServiceStarted(ws);
	}

	@Override
	public void onServiceFinished(final WebService ws) {
		// With the helper first, the session timer is refreshed after a successful call before the
		// base class finishes handling it.
		this.commonFragImpl.onServiceFinished(ws);
		super.onServiceFinished(ws);
	}

	@Override
	public SpidsterPreferences getPreferences() throws NullPreferencesException {
		return this.commonFragImpl.getPreferences();
	}
}
