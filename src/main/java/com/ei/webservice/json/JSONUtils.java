package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.WebServiceResponse;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.exceptions.XmlParserException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * JSON utilities
 * 
 */
public class JSONUtils {

    /**
     * Built lazily from gsonTypeAdapter; null means it has to be rebuilt on the next
     * getEIGsonParser call.
     */
    private static Gson gson = null;

    // type adapters managed
    private static final Map<Type, Object> gsonTypeAdapter = new LinkedHashMap<>();

    // always register those adapters
    static {
        // Runs once on class load so the first parser already has the default adapters.
        setDefaultTypeAdapters();
    }

    /**
     * Resets the type adapters to the default ones.
     */
    public static void setDefaultTypeAdapters() {
        // Clears first so adapters added through addTypeAdapter do not survive a reset.
        clearTypeAdapters();
        gsonTypeAdapter.put(Amount.class, new EIJSONDeserializer.EIAmountJSONDeserializer());
        gsonTypeAdapter.put(Date.class, new EIJSONDeserializer.DateJSONDeserializer());
        gsonTypeAdapter.put(Integer.class, new EIJSONDeserializer.IntegerJSONDeserializer());
        gsonTypeAdapter.put(EIDecimal.class, new EIJSONDeserializer.EIDecimalDeserializer());
    }

    /**
     * Removes all registered type adapters.
     */
    public static void clearTypeAdapters() {
        gsonTypeAdapter.clear();
    }

    /**
     * Registers a type adapter for the given type.
     */
    public static void addTypeAdapter(Type type, Object typeAdapter) {
        // Does not touch an already built Gson: call resetGson afterwards for the adapter to take
        // effect. The same type replaces the earlier entry.
        gsonTypeAdapter.put(type, typeAdapter);
    }

    /**
     * Forces the gson instance to be rebuilt on next use.
     */
    public static void resetGson() {
        gson = null;
    }

    /**
     * Return a gson with all type adapters set.
     * @return gson Gson
     */
    public static Gson getEIGsonParser() {
        // lazy loading
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // LinkedHashMap keeps registration order, so builder registration follows insertion
            // order.
            for (Map.Entry<Type, Object> entryTypeAdapter : gsonTypeAdapter.entrySet()) {
                gsonBuilder.registerTypeAdapter(entryTypeAdapter.getKey(),
                        entryTypeAdapter.getValue());
            }
            gsonBuilder.disableHtmlEscaping();
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Parse datas conatined in the InputSource of the parser.
     * @param parser le parser
     * @throws IOException
     */
    public static void parseInputSource(JSONParser<?> parser, InputSource inputSource)
            throws IOException {
        long timestamp = System.currentTimeMillis();

        BufferedReader br;
        if (inputSource.getByteStream() != null) {
            BufferedInputStream bis = new BufferedInputStream(inputSource.getByteStream());
            // Marks up to 1,000,000 bytes so the stream could be reset within that range; reading
            // here never resets.
            bis.mark(1000000);
            // Byte streams are always decoded as UTF-8, whatever encoding the InputSource
            // declares.
            br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
        } else {
            br = new BufferedReader(inputSource.getCharacterStream());
        }

        String newline = "\n";
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // readLine drops line terminators; each line gets "\n" back, so "\r\n" becomes "\n"
            // and a trailing newline is always added.
            result.append(line).append(newline);
        }

        Log.d("read response in " + (System.currentTimeMillis() - timestamp));
        timestamp = System.currentTimeMillis();
        parser.parseWebServiceResponse(result.toString());
        Log.d("parse response in " + (System.currentTimeMillis() - timestamp));
    }

    /**
     * Parse the response and handle any errors that may occur.
     *
     * @param parser Parser implement by the WS
     * @param inputSource http InputSource
     * @param listener callback to notify when finish parsing
     * @param webService webService who has finish her running
     * @return true if the response was parsed successfully
     */
    public static boolean parseInputSourceAndHandleErrors(JSONParser<?> parser,
            InputSource inputSource, WebServiceListener listener, WebService webService) {
        boolean result = true;
        try {
            JSONUtils.parseInputSource(parser, inputSource);
        }
        catch (Exception e) {
            // Every failure, I/O or JSON, is reported as XmlParserException carrying the cause's
            // message.
            webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
            result = false;
        }
        return result;
    }

    /**
     * Parse the response and handle any errors that may occur.
     * @param parser Parser implement by the WS
     * @param inputSource http InputSource
     * @param listener callback to notify when finish parsing
     * @param webService webService who has finish her running
     * @return true if the response was parsed and its return code is a success
     */
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(
            JSONParser<? extends WebServiceResponse> parser, InputSource inputSource,
            WebServiceListener listener, WebService webService) {
        try {
            JSONUtils.parseInputSource(parser, inputSource);
        }
        catch (Exception e) {
            webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
            // Returns before the return-code checks, which need a parsed response.
            return false;
        }
        if (parser.getWebServiceResponse() == null) {
            webService.notifyErrorToListener(new XmlParserException("Empty response", null), webService);
            return false;
        }
        boolean result = true;
        if (webService.isReturnCodeSuccess(parser.getWebServiceResponse()
                .getReturnCode())) {
            result = true;
        }
        else {
            // A WS-specific exception takes precedence over the session and generic service
            // checks.
            WebServiceException exc = webService.handleCustomWebServiceException(parser.getWebServiceResponse());
            if (exc != null) {
                webService.notifyErrorToListener(exc, webService);
                result = false;
            }
            else if ((webService.getExpireReturnCode() != null && webService.getExpireReturnCode()
                    .equals(parser.getWebServiceResponse()
                    .getReturnCode()))
                    || webService.isReturnCodeRequestingNewSession(parser.getWebServiceResponse()
                    .getReturnCode())) {
                webService.notifyErrorToListener(new SessionException(parser.getWebServiceResponse()
                        .getMessage(),
                        null), webService);
                result = false;
            }
            else {
                // Any other failing return code becomes a ServiceException with the WS code and
                // message.
                webService.notifyErrorToListener(new ServiceException(parser.getWebServiceResponse()
                        .getReturnCode(),
                        parser.getWebServiceResponse()
                                .getMessage(), null),
                        webService);
                result = false;
            }
        }
        return result;
    }
}
