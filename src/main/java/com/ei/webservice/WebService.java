package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.interceptors.EICookieInterceptor;
import com.ei.webservice.utils.WebServiceUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.acra.ACRA;
import org.xml.sax.InputSource;

/**
 * Base of every HTTP call; one instance runs one request at a time and reports start, error and
 * finish to its listener through the Handler created in start().
 */
public abstract class WebService implements Callback
{
    /**
     * All timeouts are in milliseconds, 20 seconds each.
     */
    private static final long CONNECT_TIMEOUT = 20000L;
    private static final long READ_TIMEOUT = 20000L;
    private static final long WRITE_TIMEOUT = 20000L;
    private boolean synchronousCall = false;

    public enum HTTP_METHOD {GET, POST, PUT, DELETE}

    private final List<Pair<String, String>> headerParameters = new ArrayList<>();

    /**
     * One client shared by all services, so the cookie interceptor and connection pool are common
     * to every call.
     */
    private final static OkHttpClient client;

    static {
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new EICookieInterceptor());
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    private Call call;
    private boolean disconnect = false;
    private Headers responseHeaderFields;
    private int responseHttpCode;

    protected boolean dontNotifyError = false;
    protected Handler publishHandler = null;

    protected boolean canBeFile = false;

    private boolean running = false;

    /**
     * WebService Listener.
     */
    private final WebServiceListener wsListener;

    /**
     * URL utilisée pour appeler le Web service.
     */
    protected String url;
    private final List<Pair<String, String>> requestParameters;
    private final List<Pair<String, String>> optionalUrlParameters;
    private final List<Pair<String, String>> resourcesIds;

    /**
     * Constructeur de base.
     * <p>
     * Initialise les variables et paramètre la création d'une connexion.
     *
     * @param wsListener Web service listener.
     * @param disconnect Indique qu'il ne faut pas lire le message en retour (true), sinon (false).
     */
    public WebService(String url, WebServiceListener wsListener, boolean disconnect) {
        this.wsListener = wsListener;

        this.url = url;

        this.disconnect = disconnect;

        // Create the lists of HTTP parameters
        this.requestParameters = new ArrayList<>();
        this.optionalUrlParameters = new ArrayList<>();
        this.resourcesIds = new ArrayList<>();
    }


    /**
     * Retourne le client OkHTTP partagé par tous les Web services.
     */
    public OkHttpClient getOkhttpClient() {
        return client;
    }

    protected List<Pair<String, String>> getResourcesIds() {
        return resourcesIds;
    }

    protected List<Pair<String, String>> getRequestParameters() {
        return requestParameters;
    }

    protected List<Pair<String, String>> getOptionalUrlParameters() {
        return optionalUrlParameters;
    }

    /**
     * Constructeur étendu du constructeur de base. Créé un web service classique.
     *
     * @param wsListener Web service listener.
     */
    public WebService(String url, WebServiceListener wsListener) {
        this(url, wsListener, false);
    }

    /**
     * Add the defaults parameters for the webServices
     */
    protected void addDefaultParameters() {
        // Called on every start(), so restarting the same instance adds another _media pair.
        getRequestParameters().add(new Pair("_media", "AN"));
    }

    /**
     * Add Header parameter from the WebService
     *
     * @param postParamName     Name of the parameter to add
     * @param postParamValue Default value of the parameter
     */
    public void addHeaderParameters(String postParamName, Object postParamValue) {
        // A null value sends no header, as OkHttp refuses null header values.
        if (postParamValue == null)
            return;
        else if (postParamValue instanceof Date)
            this.headerParameters.add(new Pair<>(postParamName, ((Date) postParamValue).format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        else this.headerParameters.add(new Pair<>(postParamName, String.valueOf(postParamValue)));
    }

    /**
     * Add the defaults parameters for the webServices
     */
    protected void addDefaultHeaders() {
        // Also added on every start(); a restarted instance sends these headers twice.
        headerParameters.add(new Pair<>("Accept", "text/html,application/xml,application/json"));
        headerParameters.add(new Pair<>("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
    }

    @NonNull
    protected String getUserAgent() {
        return "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL;
    }

    public Integer getExpireReturnCode() {
        return  1;
    }

    public boolean isReturnCodeRequestingNewSession(final int returnCode) {
        return false;
    }

    /**
     * Zero is the only success code unless a subclass overrides this.
     */
    public boolean isReturnCodeSuccess(final int code_retour) {
       return code_retour == 0;
    }

    /**
     * Return a custom Webservice Exception in case the default error handling needs a finer tunning
     *
     * @param wsResponse
     * @return null by default, so that it will use the default Webservice Error creation mode.
     */
    public WebServiceException handleCustomWebServiceException(WebServiceResponseInterface wsResponse) {
        return null;
    }


    /**
     * Add a new Parameter
     *
     * @param postParamName  Name of the new parameter
     * @param postParamValue Value of the new parameter
     */
    public void addParameter(String postParamName, Object postParamValue) {
        WebServiceUtils.addParameter(getRequestParameters(), postParamName, postParamValue);
    }

    /**
     * Add a new Parameter
     *
     * @param parameter  Name of the new parameter
     * @param value Value of the new parameter
     */
    public void addOptionalUrlParameter(String parameter, Object value) {
        WebServiceUtils.addOptionalUrlParameter(getOptionalUrlParameters(), parameter, value);
    }

    /**
     * Add a new Resource Identifier to replace a parameter template
     * @param replaceIdentifier The new name of the resource identifier
     * @param id The current replaced name of the resource identifier
     */
    public void addRessourceIdentifier(String replaceIdentifier, String id) {
        WebServiceUtils.addResourceIdentifier(this.getResourcesIds(), replaceIdentifier, id);
    }

    /**
     * Return the base URL, to which will be added all the resources identifiers, and the url
     * @return The base URL of the web service
     */
    protected abstract String getBaseUrl();

    /**
     * @return the WebService URL, computed all the Identifiers
     */
    @Nullable
    public HttpUrl getHttpUrl() {
        final String completeURL = WebServiceUtils.getCompleteURL(getBaseUrl(), url, this.getResourcesIds());
        final HttpUrl parsedUrl = HttpUrl.parse(completeURL);
        final List<Pair<String, String>> optionalUrlParameters = getOptionalUrlParameters();
        // Body-capable methods with no optional parameters use the URL as built; request
        // parameters then go into the body.
        if (HttpMethod.permitsRequestBody(getHttpMethod().toString()) && (optionalUrlParameters == null || optionalUrlParameters.isEmpty()))
            return parsedUrl;
        // parsedUrl is null when the computed URL cannot be parsed, and this line then throws.
        HttpUrl.Builder newUrl = parsedUrl.newBuilder();
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            List<Pair<String, String>> requestParameters = getRequestParameters();
            for (Pair<String, String> keyValuePair : requestParameters) {
                // Pairs with a null or empty name or value are dropped from the query; the null
                // check below never applies after this.
                if (keyValuePair.first == null || keyValuePair.first.length() == 0 || keyValuePair.second == null || keyValuePair.second.length() == 0)
                    continue;
                // Parameters with an empty name or value are not added to the query
                newUrl.addQueryParameter(keyValuePair.first, keyValuePair.second == null ? "" : keyValuePair.second);
            }
        }
        if (optionalUrlParameters != null && !optionalUrlParameters.isEmpty()) {
            for (Pair<String, String> pair : optionalUrlParameters) {
                // Optional parameters go into the query for every method, including POST.
                newUrl.addQueryParameter(pair.first, pair.second);
            }
        }
        return newUrl.build();
    }

    private void checkHttpPrefixPresence() throws Exception{
        WebServiceUtils.getCompleteURL(getBaseUrl(), url, this.getResourcesIds());
    }

    @Nullable
    protected RequestBody getRequestBody() {
        RequestBody requestBody = null;
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString()))
            return null;
        final List<Pair<String, String>> requestParameters = getRequestParameters();
        if (requestParameters != null && !requestParameters.isEmpty()) {
            FormBody.Builder postParameters = new FormBody.Builder();
            for (Pair<String, String> keyValuePair : requestParameters) {
                // Unlike the query path, form fields keep empty values, sending null as "".
                postParameters.add(keyValuePair.first, keyValuePair.second == null ? "" : keyValuePair.second);
            }
            requestBody = postParameters.build();
        }
        if (requestBody == null && HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
            requestBody = RequestBody.create(null, new byte[]{});
        }
        return requestBody;
    }

    /**
     * @return Web service listener.
     */
    public WebServiceListener getWsListener() {
        // Callers never get null; without a listener the events are only logged.
        if (this.wsListener == null) {
            return new WebServiceListener() {
                @Override
                public void onServiceStarted(WebService webService) {
                    Log.w("Sending onServiceStarted to a fake webServiceListener for service " + webService.getClass().getName());
                }

                @Override
                public void onServiceFinished(WebService webService) {
                    Log.w("Sending onServiceFinished to a fake webServiceListener for service " + webService.getClass().getName());
                }

                @Override
                public void onError(WebServiceException wse, WebService webService) {
                    Log.e("Sending onError to a fake webServiceListener for service " + webService.getClass().getName());
                    Log.e(wse);
                }
            };
        } else {
            return this.wsListener;
        }
    }

    /**
     * @return La méthode HTTP utilisée par le Web service.
     */
    public HTTP_METHOD getHttpMethod() {
        // POST unless a subclass overrides; the choice drives where parameters go.
        return HTTP_METHOD.POST;
    }

    public Headers getResponseHeaderFields() {
        return responseHeaderFields;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    /**
     * Returning true lets non-2xx responses reach parseResponse instead of failing.
     */
    public boolean allowAllHttpCodes() {
        return false;
    }

    /**
     * @return Indique si le Web Service nécessite une authentification de l'utilisateur.
     */
    public abstract boolean needsAuthentication();


    /**
     * Vérifie si un appareil a accès à un réseau, qu'il soit non, wifi ou mobile.
     *
     * @return Si "true", l'appareil a accès à un réseau, "false" dans le cas contraire.
     */
    private boolean hasNetworkConnectivity() {
        final Context context = EIApplication.getResourcesContext();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public void startSynchronous() {
        // A synchronous call blocks on execute, which Android forbids on the main thread.
        if( ThreadUtils.isMainThread() ) throw new IllegalThreadStateException("Cannot run a synchronous WebService in the MainThread");
        if( isRunning() ) throw new IllegalStateException("WebService is already Running, cannot start it twice in a synchronous call");
        // The flag is never reset, so later start() calls on this instance stay synchronous.
        this.synchronousCall = true;
        start();
    }

    public void start(boolean dontNotifyError) {
        this.dontNotifyError = dontNotifyError;
        start();
    }

    /**
     * Start the Web Service
     */
    public synchronized void start() {
        try {
            if (running) {
                Log.w("this instance of " + this.getClass().getSimpleName() + " is already running");
            } else {
                this.publishHandler = Looper.myLooper() != null ? new Handler() : new Handler(Looper.getMainLooper());
                // serviceStarted sets running before anything can fail, so the catch below reports
                // errors as running.
                serviceStarted();
                addDefaultParameters();
                addDefaultHeaders();
                if (!hasNetworkConnectivity()) {
                    // Without network the listener gets onError then onServiceFinished, and no
                    // request is made.
                    running = false;
                    WebServiceException e = new NetworkException("Device has no network connectivity.", null);
                    Log.e(e);
                    notifyErrorToListener(e, this);
                    serviceFinished(true);
                } else {
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(getHttpUrl());
                    for (Pair<String, String> pair : this.headerParameters) {
                        requestBuilder.addHeader(pair.first, pair.second);
                    }
                    if (disconnect) {
                        // With disconnect the response body is never parsed, so the connection is
                        // closed after the call.
                        requestBuilder.addHeader("connection", "close");
                    }
                    requestBuilder.addHeader("User-Agent", getUserAgent());
                    requestBuilder.method(getHttpMethod().name(), getRequestBody());
                    call = getOkhttpClient().newCall(requestBuilder.build());
                    if (synchronousCall) {
                        try {
                            onResponse(call, call.execute());
                        } catch (IOException e) {
                            onFailure(call, e);
                        }
                    } else {
                        call.enqueue(this);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure while building or sending the request ends the call through the same
            // error path as network failures.
            handleConnectionExceptions(e, running, getHttpUrl());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp calls this on its own thread; handlers post back to publishHandler.
        handleConnectionExceptions(e, running, getHttpUrl());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            boolean onError = false;
            responseHeaderFields = response.headers();
            responseHttpCode = response.code();
            // Non-2xx codes become an IOException and go through the connection error path, unless
            // allowAllHttpCodes is overridden.
            if (!response.isSuccessful() && !allowAllHttpCodes()) {
                throw new IOException("Unexpected code: " + response);
            }

            /**
             * Receive the whole response
             */
            final InputSource isource = new InputSource(new BufferedInputStream(response.body().byteStream()));
            // A subclass encoding wins over the response charset; UTF-8 is the last resort.
            if (getEncoding() != null) {
                isource.setEncoding(getEncoding());
            } else {
                if (response.body().contentType() != null && response.body().contentType().charset() != null) {
                    isource.setEncoding(response.body().contentType().charset().name());
                } else {
                    isource.setEncoding("UTF-8");
                }
            }

            if (!disconnect) {
                if (!parseResponse(isource)) onError = true;
            }
            // Cleared before serviceFinished so listeners see the service as stopped.
            running = false;
            /**
             * Activity Feedback
             */
            serviceFinished(onError);
        } catch (Exception e) {
            // Also catches parser and body failures, reporting them as connection errors.
            handleConnectionExceptions(e, running, getHttpUrl());
        } finally {
            response.close();
        }
    }

    public synchronized void interrupt() {
        // After cancel, OkHttp calls onFailure with running already false, so the error is
        // reported as cancelled and the listener gets no onError.
        if (running) {
            running = false;
            call.cancel();
        }
    }

    /**
     * Indique si le service est en cours d'exécution.
     *
     * @return true si oui, false sinon.
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Analyse la réponse en envoyant la réponse brute.
     *
     * @param inputSource
     *            Flux en entrée.
     * @return true si succés et false sinon.
     */
    public abstract boolean parseResponse(InputSource inputSource);

    protected void serviceFinished(final boolean onError) {
        // Throws if publishHandler is null, that is, if neither start() nor mockStart() ran.
        this.publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onServiceFinished(WebService.this);
                if (onError) {
                    if (!dontNotifyError) {
                        // dontNotifyError silences only the global observer; the listener still
                        // gets onServiceFinished.
                        ObserverService.notifyError(WebService.this.getClass().getName());
                    }
                } else {
                    ObserverService.notify(WebService.this.getClass().getName());
                }
            }
        });
    }

    protected void serviceStarted() {
        // Set on the calling thread, before the listener is told, so isRunning is true at once.
        this.running = true;
        this.publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onServiceStarted(WebService.this);
            }
        });
    }

    public void notifyErrorToListener(final WebServiceException e, final WebService webservice) {
        this.publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onError(e, webservice);
            }
        });
    }

    protected String getLogcrashAdditionalInfo() {
        return "";
    }

    protected void handleConnectionExceptions(@NonNull final Throwable t, final boolean running, HttpUrl computedUrl) {
        if (shouldReportConnectionException(t, running, computedUrl)) {
            // Example text: "-_LoginWS CANCELLED timeout _-" for a call interrupted or never
            // marked running.
            final String description = new StringBuilder("-_").append(this.getClass().getSimpleName()).append(" ").append(!running ? "CANCELLED " : "").append(t.getMessage()).append(" ").append(getLogcrashAdditionalInfo()).append("_-").toString();
            // Reporting runs on its own thread so the caller is not blocked by the crash reporter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", description);
                    ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_WARNING_-");
                    // Use the ACRA API to report the error, to generate the correct report
                    ACRA.getErrorReporter().handleSilentException(t);
                    // Delete the custom data associated to the web service
                    ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
                    ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
                }
            }).start();
        }
        // The listener gets onError only while the call was running and its response was meant to
        // be read.
        if (running) {
            Log.e(t);

            if (!disconnect) {
                ConnectionException connectionException = new ConnectionException(t.getMessage() != null ? t.getMessage() : "Could not connect to " + computedUrl, t);
                notifyErrorToListener(connectionException, this);
            }
        }
        this.running = false;
        // Every error path ends with onServiceFinished(true), even after a cancel.
        serviceFinished(true);
    }

    protected boolean shouldReportConnectionException(@NonNull final Throwable e, final boolean running, @Nullable HttpUrl computedUrl) {
        return true;
    }

    public void mockStart() {
        this.publishHandler = new Handler();
    }

    protected String getEncoding() {
        return null;
    }
}
