/*
 * Holds one response of type T, which subclasses store through setWebServiceResponse and callers
 * read back.
 */
package com.ei.webservice;

public abstract class WebServiceParser<T extends WebServiceResponseInterface> {

    private T webServiceResponse;

    public abstract Class<T> getWSResponseClass();

    public T getWebServiceResponse() {
        return this.webServiceResponse;
    }

    protected void setWebServiceResponse(T webServiceResponse) {
        this.webServiceResponse = webServiceResponse;
    }
}
