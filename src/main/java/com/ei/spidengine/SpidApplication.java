package com.ei.spidengine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.EIIntentUtils;
import com.ei.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Base SPIDApplication
 */
public abstract class SpidApplication extends EIApplication {

	/**
	 * List of layout to take care of during visibilityAwareLayouts
	 */
	private ArrayList<String> visibilityAwareLayoutNames = null;

	/**
	 * Get cast application
	 *
	 * @return SPIDApplication instance
	 */
	public static SpidApplication getSpidApplication() {
		// The cast fails with ClassCastException unless the running application subclasses
		// SpidApplication.
		return (SpidApplication) EIApplication.getApplication();
	}

	// ============================================
	// Native functions management part

	/**
	 * Initialize a root intent; allows you to put some parameters on root intent such as extras
	 *
	 * @param rootIntent root intent action
	 * @param content    Displayed content (first menu selected by the user)
	 * @return rootIntents : set of root intents
	 */
	public List<Intent> onRootIntentCreated(Intent rootIntent, SpidNavigableContent content) {
		// Returning null by default means no extra root intents are supplied; subclasses override
		// to add extras or further intents.
		return null;
	}

	/**
	 * Called by SPID Engine when a native function is requested
	 *
	 * @param fragment Fragment the request comes from
	 * @param url      SPID link of the requested function
	 * @param view     Clicked view
	 */
	public abstract void nativeFunctionRequested(EIFragment fragment, SpidLink url, View view);

	/**
	 * Native function to handle.
	 * By default, support dialActivity phone, open url on Internet browser and disconnect.
	 *
	 * @param url Url to treat
	 */
	public void nativeFunctionHandled(EIFragment eiFragment, SpidLink url, View view, SpidLink.SpidNativeFunction nativeFunction) {
		Log.i("SPID native call: " + nativeFunction);
		// Functions not listed here fall through without any action beyond the log line.
		switch (nativeFunction) {
			case DIAL_PHONE:
				// Strips the scheme prefix so only the number or address after it reaches the
				// intent; this relies on the function having been chosen by matching that same
				// scheme at the start of the url.
				EIIntentUtils.fireDialerIntent(eiFragment.getEIActivity(), url.getUrl().substring(nativeFunction.scheme.length()));
				break;
			case BROWSER:
				EIIntentUtils.fireWebIntent(eiFragment.getEIActivity(), url.getUrl().substring(nativeFunction.scheme.length()));
				break;
			case DISCONNECT:
				// Disconnect goes through the current activity, not the fragment passed in.
				getCurrentActivity().disconnect();
				break;
		}
	}

	/**
	 * Get the native function matching the scheme of a SPID link
	 *
	 * @param url SPID link to get function of
	 * @return Native function supported, null if not found
	 */
	@Nullable
	public SpidLink.SpidNativeFunction getNativeFunctionSupport(SpidLink url) {
		// Schemes are tested in this order and the first prefix match wins, so if one scheme were
		// a prefix of another, the earlier one would take the link.
		if (url.getUrl().startsWith(SpidLink.SpidNativeFunction.DIAL_PHONE.scheme)) {
			return SpidLink.SpidNativeFunction.DIAL_PHONE;
		} else if (url.getUrl().startsWith(SpidLink.SpidNativeFunction.BROWSER.scheme)) {
			return SpidLink.SpidNativeFunction.BROWSER;
		} else if (url.getUrl().startsWith(SpidLink.SpidNativeFunction.DISCONNECT.scheme)) {
			return SpidLink.SpidNativeFunction.DISCONNECT;
		}

		// Null signals that the link is not a native function.
		return null;
	}

	public ArrayList<String> getVisibilityAwareLayoutsNames() {

		// Names are resolved once and cached for the life of the application; later changes to
		// getVisibilityAwareLayouts are not picked up.
		if (visibilityAwareLayoutNames == null) {
			visibilityAwareLayoutNames = new ArrayList<>();
			// A null layout array yields an empty list rather than null, so callers can always
			// iterate the result.
			if (getVisibilityAwareLayouts() != null) {
				for (int layout : getVisibilityAwareLayouts()) {
					// Stores resource entry names rather than ids, so lookups compare by layout
					// name; each id must be a valid resource or getResourceEntryName throws.
					visibilityAwareLayoutNames.add(getResources().getResourceEntryName(layout));
				}
			}
		}

		return visibilityAwareLayoutNames;
	}

	/**
	 * Handle view to take care of during view detection for custom dial wrapping.
	 * You could for example, take care of the action bar of your project if you activate
	 * SpidEngine dial API.
	 *
	 * @return layout ids to take care of.
	 */
	public abstract int[] getVisibilityAwareLayouts();

	// ============================================
	// SPID link management part
	/**
	 * @param url        Webservice url (entry of SpidFactory xml)
	 * @param parameters Parameters to setup for displaying
	 * @param listener   Use to catch sent responses asynchronously
	 * @return The associated Webservice to deal with
	 */
	public abstract SpidWebservice getSpidWebservice(final SpidLink url, HashMap<String, Object> parameters, final SpidWebServiceListener listener);

	/**
	 * Get Spid activity corresponding to url. Options do not require to only be displayed in an activity,
	 * but more likely for a SPID View template.
	 *
	 * @param spidView      A SpidView
	 * @param arguments     Parameters to be sent to SpidActivity as extras
	 * @param animationView view to animate to transition (e.g., view to animate for morphing)
	 * @param options       Options (bundle to send as options for the activity )
	 * @param fromActivity  Activity that will start the new SpidActivity
	 * @return Selected SPID activity to display
	 */
	public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidView spidView, HashMap<String, Serializable> arguments, View animationView, @Nullable Bundle options, EIActivity fromActivity);

	/**
	 * Tabs counterpart of the SpidView overload; it picks the activity class used to show a tab
	 * set.
	 */
	public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidTabs spidTabs, HashMap<String, Serializable> arguments, View animationView, @Nullable Bundle options, EIActivity fromActivity);
	// ============================================
	// Fragment Spid template management

	/**
	 * Get the template fragment class to display for each content view detected.
	 *
	 * @param spidView       SpidView to retrieve template
	 * @param fragmentExtras Extra to forward to fragment
	 * @return SPID fragment template
	 */
	public abstract Class<? extends EIFragment> getSpidDetailFragmentTemplateClass(SpidView spidView, Bundle fragmentExtras);

	/**
	 * Fetch list fragment template based on SPID View showing list of selectable items
	 *
	 * @param spidView       Spid View of list
	 * @param fragmentExtras Extra to forward to fragment
	 * @return List fragment template class to instantiate
	 */
	public abstract Class<? extends EIFragment> getSpidListFragmentTemplateClass(SpidView spidView, Bundle fragmentExtras);

	/**
	 * Return which fragment to use to display a SpidTabFragment
	 *
	 * @param spidTabs       Tabs to display
	 * @param fragmentExtras extra to put in fragment
	 * @return fragment class
	 */
	public abstract @Nullable
	Class<? extends EIFragment> getSpidTabFragmentTemplateClass(SpidTabs spidTabs, Bundle fragmentExtras);

	/**
	 * Return the fragment to display when user launches an url pointing to a WebView content
	 *
	 * @param view           View of the WebView content
	 * @param fragmentExtras Bundle to give fragment to initialize it
	 * @return Template subclass to instantiate
	 */
	public abstract Class<? extends EIFragment> getSpidWebViewFragmentTemplateClass(SpidView view, Bundle fragmentExtras);

	/**
	 * Return the fragment to display when displaying a pdf viewer fragment
	 *
	 * @param spidView       View corresponding to the document to display
	 * @param fragmentExtras Extra to forward to fragment
	 * @return Fragment to display
	 */
	public abstract Class<? extends EIFragment> getSpidPdfViewFragmentTemplateClass(SpidView spidView, Bundle fragmentExtras);

	/**
	 * Return the fragment to display when displaying a form fragment
	 *
	 * @param spidView       View corresponding to the document to display
	 * @param fragmentExtras Extra to forward to fragment
	 * @return Fragment to display
	 */
	public abstract Class<? extends EIFragment> getSpidFormFragmentTemplateClass(SpidView spidView, Bundle fragmentExtras);

	/**
	 * Return the fragment to display when tab fragment item not loaded yet.
	 *
	 * @param spidTabView    View of content
	 * @param fragmentExtras Extras to forward to fragment
	 * @return Fragment to display
	 */
	public abstract Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView spidTabView, Bundle fragmentExtras);
}
