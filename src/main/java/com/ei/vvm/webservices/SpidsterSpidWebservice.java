/*
 * Spid web service that needs no authentication and takes its Spid base URL from the url_root
 * string resource.
 */
package com.ei.vvm.webservices;

import com.ei.EIApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.vvm.R;

import java.util.HashMap;

public class SpidsterSpidWebservice extends SpidWebservice {
	
	public SpidsterSpidWebservice( SpidLink spidLink, HashMap<String, Object> queryParameters, SpidWebServiceListener webServiceListener)
	{
		super( spidLink, queryParameters, webServiceListener );
	}

	@Override
	public boolean needsAuthentication() {
		return false;
	}

	@Override
	public String getBaseUrl() {
		// Returns null for the plain base URL and Spid version and supplies only the Spid base
		// URL.
		return null;
	}

	@Override
	public String getSpidVersion() {
		return null;
	}

	@Override
	public String getSpidBaseUrl() {
		// The URL is read on each call from the application's resource context.
		return EIApplication.getResourcesContext().getString(R.string.url_root);
	}


}
