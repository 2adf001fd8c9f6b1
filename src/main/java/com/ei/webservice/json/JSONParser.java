package com.ei.webservice.json;

import com.ei.webservice.WebServiceParser;
import com.ei.webservice.WebServiceResponseInterface;
import com.google.gson.Gson;

/**
 * JSON implementation of the WebServiceParser.
 * T is the type of webservice, it have implements {@link WebServiceResponseInterface}
 *
 * @see WebServiceParser
 *
 */
public abstract class JSONParser<T extends WebServiceResponseInterface> extends WebServiceParser<T> {

    public void parseWebServiceResponse(String contentString){
        Gson gson = JSONUtils.getEIGsonParser();
        // Uses the shared Gson so the custom Amount, Date, Integer and EIDecimal adapters apply.
        setWebServiceResponse(gson.fromJson(contentString, getWSResponseClass()));
    }
}
