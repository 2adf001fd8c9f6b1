package com.ei.spidengine.webservice;

import com.ei.webservice.json.JSONParser;

/**
 * Reads a Spid webservice answer into a {@link SpidResponse}.
 */
public class SpidJSONParser extends JSONParser<SpidResponse> {

    @Override
    public Class<SpidResponse> getWSResponseClass() {
        return SpidResponse.class;
    }
}
