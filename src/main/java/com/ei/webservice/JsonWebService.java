/*
 * Makes POST and PUT calls send their parameters as a JSON body instead of a form. addParameter
 * routes those parameters into a private map, and getRequestBody serialises that map through
 * WebServiceUtils when the base start() builds the request. For GET, parameters keep the base
 * path, where the base getHttpUrl turns them into query parameters. Only Accept is added as a
 * default header, so the content type comes from the body's media type.
 */
package com.ei.webservice;

import android.support.annotation.Nullable;

import com.ei.utils.Log;
import com.ei.webservice.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;

public abstract class JsonWebService extends WebService {
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final Map<String, Object> jsonRequestParameters = new HashMap<>();

    protected Map<String, Object> getJsonRequestParameters() {
        return jsonRequestParameters;
    }

    public JsonWebService(String url, WebServiceListener wsListener, boolean disconnectConnections) {
        super(url, wsListener, disconnectConnections);
    }

    public JsonWebService(String url, WebServiceListener wsListener) {
        this(url, wsListener, false);
    }

    @Override
    protected void addDefaultHeaders() {
        // The base form Content-Type is left out on purpose, since RequestBody.create already
        // carries the JSON media type.
        super.addHeaderParameters("Accept", "text/html,application/xml,application/json");
    }

    @Override
    public void addParameter(String parameterName, Object parameterValue) {
        // The check uses the HTTP method, so getHttpMethod must already return its final value
        // when parameters are added.
        if (HTTP_METHOD.POST.equals(getHttpMethod()) || HTTP_METHOD.PUT.equals(getHttpMethod()))
            WebServiceUtils.addJSONParameter(jsonRequestParameters, parameterName, parameterValue);
        else
            super.addParameter(parameterName, parameterValue);
    }

    protected boolean encapsulateSingleJSONParameter() {
        return false;
    }

    protected MediaType getMediaType() {
        return MEDIA_TYPE_JSON;
    }

    @Nullable
    @Override
    protected RequestBody getRequestBody() {
        RequestBody requestBody = null;
        // GET and HEAD never carry a body, so nothing is built for them.
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString()))
            return null;
        if (jsonRequestParameters != null && !jsonRequestParameters.isEmpty()) {
            try {
                final String jsonParameters = WebServiceUtils.getJsonParameters(jsonRequestParameters, encapsulateSingleJSONParameter());
                requestBody = RequestBody.create(getMediaType(), jsonParameters);
            } catch (JSONException e) {
                // A serialisation error is only logged, and requestBody stays null.
                Log.e(e);
            }
        }
        // POST and PUT require a body in OkHttp, so an empty map or a failed serialisation still
        // gets an empty byte body here.
        if (requestBody == null && HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
            requestBody = RequestBody.create(null, new byte[]{});
        }
        return requestBody;
    }
}
