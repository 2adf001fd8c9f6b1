/*
 * Connects the app to the Spid engine. On creation it builds the SpidsterPreferences singleton. It
 * reports the device default locale and gives crash reporting the app name, URL and user id. Every
 * activity, fragment template and webservice factory override returns null, and cache cleaning and
 * native function requests do nothing, so those hooks carry no app-specific choice here.
 */
package com.ei.vvm.controls.application;

import android.os.Bundle;
import android.view.View;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.vvm.R;
import com.ei.vvm.configuration.SpidsterPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class SpidsterApplication extends SpidApplication {

	@Override
	protected void createPreferences() {
		SpidsterPreferences.createInstance(this);
	}

	@Override
	protected void cleanCaches() {

	}

	@Override
	protected Locale getApplicationLocale() {
		return Locale.getDefault();
	}

	@Override
	public void onCreate() {
		// The superclass setup runs first, and the preferences singleton is created after it;
		// getLogcrashUsername needs that singleton.
		super.onCreate();
		this.createPreferences();
	}

	/**
	 * Returns null for every view, whatever the params, clicked view or caller activity.
	 */
	@Override
	public Class<? extends SpidActivity> getSpidActivityClass(final SpidView spidView, final HashMap<String, Serializable> params, final View parViewClicked, final Bundle transitionOptions, final EIActivity callerActivity) {
		return null;
	}

	@Override
	public Class<? extends SpidActivity> getSpidActivityClass(final SpidTabs spidTabs, final HashMap<String, Serializable> params, final View parViewClicked, final Bundle transitionOptions, final EIActivity callerActivity) {
		return null;
	}

	@Override
	public Class<? extends EIFragment> getSpidFormFragmentTemplateClass(final SpidView spidView, final Bundle params) {
		return null;
	}

	@Override
	public Class<? extends EIFragment> getSpidListFragmentTemplateClass(final SpidView spidView, final Bundle params) {
		return null;
	}

	@Override
	public Class<? extends EIFragment> getSpidDetailFragmentTemplateClass(final SpidView spidView, final Bundle params) {
		return null;
	}

	@Override
	public Class<? extends EIFragment> getSpidWebViewFragmentTemplateClass(final SpidView spidView, final Bundle params) {
		return null;
	}

	@Override
	public Class<? extends EIFragment> getSpidPdfViewFragmentTemplateClass(final SpidView spidView, final Bundle params) {
		return null;
	}

	@Nullable
	@Override
	public Class<? extends EIFragment> getSpidTabFragmentTemplateClass(final SpidTabs spidTabs, final Bundle params) {
		return null;
	}

	@Override
	public Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView spidTabView, Bundle args) {
		return null;
	}

	@Override
	public SpidWebservice getSpidWebservice(final SpidLink spidLink, final HashMap<String, Object> pParameters, final SpidWebServiceListener spidWebServiceListener) {
		return null;
	}

	@Override
	public void nativeFunctionRequested(final EIFragment callerFragment, final SpidLink spidLink, final View parViewClicked) {

	}

	/**
	 * An empty array, so no layout ids are registered as visibility aware.
	 */
	@Override
	public int[] getVisibilityAwareLayouts() {
		return new int[0];
	}

	@Override
	public String getLogcrashAppName() {
		return this.getString(R.string.app_name);
	}

	@Override
	public String getLogcrashUsername() {
		// Stays null when any step throws, for example when the preferences were never created or
		// hold no user data, so crash reports then carry no username.
		String username = null;
		try {
			username = SpidsterPreferences.getInstance().getUserData().getUserId();
		} catch (final Exception e) {
			// Do nothing
		}
		return username;
	}

	@Override
	public String getLogcrashURL() {
		return this.getString(R.string.logcrash_url);
	}
}
