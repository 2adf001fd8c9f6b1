package com.ei.spidengine.webservice;

import com.ei.webservice.WebServiceListener;

/**
 * Receives the parsed SpidResponse together with the web service that produced it.
 */
public interface SpidWebServiceListener extends WebServiceListener {

    // called on the MAIN thread when ws response is available and parsed
    public void onSpidServiceResponse(SpidResponse response,SpidWebservice webService);

}
