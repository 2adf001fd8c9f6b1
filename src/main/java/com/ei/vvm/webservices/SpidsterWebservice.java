/*
 * Abstract base for the app's web services. It turns authentication off and builds requests on the
 * url_root resource, leaving each subclass to supply its request suffix and listener.
 */
package com.ei.vvm.webservices;

import com.ei.EIApplication;
import com.ei.vvm.R;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

public abstract class SpidsterWebservice extends WebService {

	public SpidsterWebservice(String requestSuffix, WebServiceListener webServiceListener)
	{
		super( requestSuffix, webServiceListener);
	}

	public SpidsterWebservice(String requestSuffix, WebServiceListener webServiceListener, boolean disconnect)
	{
		// The disconnect flag is passed unchanged to WebService.
		super( requestSuffix, webServiceListener, disconnect);
	}
	
	@Override
	public boolean needsAuthentication() {
		return false;
	}

	@Override
	protected String getBaseUrl() {
		// Read on each call, so every subclass shares the same root URL.
		return EIApplication.getResourcesContext().getString(R.string.url_root);
	}

}
