package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

/**
 * Receives the life cycle events of a WebService call.
 */
public interface WebServiceListener {

    void onServiceStarted(WebService webService);

    void onServiceFinished(WebService webService);

    /**
     * The WebService is passed so one listener can serve several calls.
     */
    void onError(WebServiceException wse, WebService webService);
}
