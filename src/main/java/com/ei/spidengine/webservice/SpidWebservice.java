/*
 * Builds a request from a SpidLink, adding the app version code, the spid version and any caller
 * query parameters, then parses the JSON reply and posts the result to the listener through
 * publishHandler. The link also picks the HTTP method and, for relative links, the base URL that
 * subclasses supply. A dynamic_loading flag found among the query parameters is kept for callers
 * to read.
 */
package com.ei.spidengine.webservice;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ei.EIApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import java.util.HashMap;

import okhttp3.HttpUrl;

import org.xml.sax.InputSource;

// method call = method
// host = baseurl
// file = spid link relative
// query parameters
public abstract class SpidWebservice extends WebService {

    private final SpidWebServiceListener listener;

    private View callingView;

    private SpidLink spidLink;

    public static final String DYNAMIC_PARAMETER_NAME = "dynamic_loading";

    private boolean dynamicLoading = false;

    private static final String APP_VERSION = "appVersion";

    private static final String SPID_VERSION_KEY = "spid_version";

    public SpidWebservice(@NonNull SpidLink link, @Nullable HashMap<String, Object> queryParam, SpidWebServiceListener listener) {
        super(link.getUrl(), listener);
        this.spidLink = link;
        this.listener = listener;
        addParameter(APP_VERSION, ManifestUtils.getVersionCode(EIApplication.getResourcesContext()));
        addParameter(SPID_VERSION_KEY, getSpidVersion());
        if (queryParam != null) {
            for (String key : queryParam.keySet()) {
                addParameter(key, queryParam.get(key));
            }
            // True only when the value is a Boolean true; a missing key, a string such as "true"
            // or a null map all leave it false.
            dynamicLoading = ((queryParam.get(DYNAMIC_PARAMETER_NAME) instanceof Boolean) &&  ((Boolean) queryParam.get(DYNAMIC_PARAMETER_NAME)).booleanValue());
        }
    }

    @Override
    public boolean parseResponse(InputSource response) {
            SpidPerformanceWatcher.logPerformance("call " + getHttpUrl().toString(), this);
            final SpidJSONParser parser = new SpidJSONParser();
            // False means the input could not be read; then nothing is posted and false goes back
            // to the caller.
            boolean read = JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, response, listener, this);
            if (read) {
                SpidPerformanceWatcher.logPerformance("read and parse " + getHttpUrl().toString(), this);
                // The parser is final so the runnable can read its response after this method has
                // returned; the null listener check happens when the runnable runs.
                publishHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            SpidPerformanceWatcher.logPerformance("publish ws result on main thread " + getHttpUrl().toString(), SpidWebservice.this);
                            listener.onSpidServiceResponse(parser.getWebServiceResponse(), SpidWebservice.this);
                        }
                    }
                });
            }
        return read;
    }

    public abstract String getSpidVersion();

    public View getCallingView() {
        return callingView;
    }

    public void setCallingView(View callingView) {
        this.callingView = callingView;
    }

    public SpidLink getSpidLink() {return spidLink;}

    public boolean isDynamicLoading() {
        return dynamicLoading;
    }

    @Override
    public void mockStart() {
        // A Handler made with no arguments binds to the calling thread's looper, so mock results
        // are posted back to that thread.
        publishHandler = new Handler();
    }

    @Override
    public HTTP_METHOD getHttpMethod() {
        // Falls back to the parent's method when the link names none.
        return (getSpidLink().getMethod()!=null) ? getSpidLink().getMethod() : super.getHttpMethod();
    }
    @Override
    public String getBaseUrl() {
        // Only relative links get the subclass base URL; any other link type gives null.
        return (getSpidLink().getType() == SpidLink.SpidLinkType.RELATIVE) ? getSpidBaseUrl() : null;
    }

    public abstract String getSpidBaseUrl();

    @Override
    protected void addDefaultHeaders() {
        super.addDefaultHeaders();
    }

    public String getSpidCompleteUrl() {
        HttpUrl httpUrl = getHttpUrl();
        // An empty string stands in when no URL could be built, so callers never get null.
        String url = "";//default
        if(httpUrl != null){
            url = httpUrl.toString();
        }
        return url;
    }
}
