package com.ei.webservice;

/**
 * A parsed web service response: its return code and message decide success or failure.
 */
public interface WebServiceResponseInterface {

    int getReturnCode();

    /**
     * Read together with getReturnCode to judge the response.
     */
    String getMessage();
}
