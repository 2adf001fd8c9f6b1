package com.ei.webservice.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.ei.containers.Date;
import com.ei.utils.Log;
import com.ei.webservice.json.JSONUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilitaires pour les WS
 *
 */
public class WebServiceUtils {

    private WebServiceUtils() {
    }

    /**
     * @param urlBase Server URL.
     * If null, equivalent to compatibility mode (use old deprecated passed URL).
     * Else, must NOT end with "/"
     * @param urlRessources The URL.
     * In compatibility mode (urlBase is null), must start with "/"
     * Otherwise, must NOT start with "/"
     * In both modes, may be separated with "?"
     * @param resourcesIds The URL pairs identifier (id) that will be inserted into it.
     * @return Returns the complete URL
     */
    @Deprecated
    public static String getCompleteURL(String urlBase, String urlRessources,
            List<Pair<String, String>> resourcesIds) {
        // looking for position of '/' in the string
        int indexOfSlash = urlRessources.lastIndexOf("/");
        String result;
        if (urlBase == null) {
            Log.w("BaseUrl is null, switching in compatibility mode. baseUrl must be non-null");
            // Without a slash or without ids the resource is returned as is, without a base URL.
            if (indexOfSlash == -1 || resourcesIds.isEmpty()) {
                result = urlRessources;
            }
            else {
                // insertion before the last '/'
                String urlRessourcesBeforeSlash = urlRessources.substring(0, indexOfSlash);
                //we need to go over the list, cause one wsresource
                //may be a substring of another but we need to find the right one
                String lastIdName = null;
                // Ids are appended in list order after the path preceding the last slash, e.g.
                // "/a/b" with [(b,1)] gives "/a/b/1".
                for (Pair<String, String> e : resourcesIds) {
                    urlRessourcesBeforeSlash = urlRessourcesBeforeSlash.concat("/")
                            .concat(e.first)
                            .concat("/")
                            .concat(e.second);
                    lastIdName = e.first;
                }
                // If the last segment equals the last id name it was already re-added with its
                // value, so it is dropped; otherwise it goes back at the end.
                if (urlRessources.substring(indexOfSlash + 1)
                        .equals(lastIdName))
                    result = urlRessourcesBeforeSlash;
                else
                    result = urlRessourcesBeforeSlash.concat(urlRessources.substring(indexOfSlash));
            }
        }
        else {
            if (!resourcesIds.isEmpty()) {
                String queryStrings = "";
                String urlPath = urlRessources;
                int indexOfInterrogation = urlRessources.indexOf("?");
                // A resource starting with "?" has no path, only a query string.
                if (indexOfInterrogation == 0) {
                    urlPath = "";
                    queryStrings = urlRessources;
                }
                else if (indexOfInterrogation > 0) {
                    urlPath = urlRessources.substring(0, indexOfInterrogation);
                    queryStrings = urlRessources.substring(indexOfInterrogation);
                }

                String arrayUrlResources[] = TextUtils.split(urlPath, "/");

                List<String> listArrayUrlResources = new ArrayList<>();
                for (String ressource : arrayUrlResources) {
                    // Drops empty segments produced by leading, trailing or doubled slashes.
                    if (!TextUtils.isEmpty(ressource)) {
                        listArrayUrlResources.add(ressource);
                    }
                }

                //using a list avoids doing string manipulations
                for (int i = resourcesIds.size() - 1; i >= 0; i--) {
                    Pair<String, String> resourceId = resourcesIds.get(i);
                    // indexOf finds the first equal segment only.
                    int position = listArrayUrlResources.indexOf(resourceId.first);
                    if (position > -1) {
                        listArrayUrlResources.add(position + 1, resourceId.second);
                    }
                    else {
                        listArrayUrlResources.add(0, resourceId.first);
                        listArrayUrlResources.add(1, resourceId.second);
                    }
                }

                urlRessources = TextUtils.join("/", listArrayUrlResources);

                // Base URL must not end with "/", or the result contains "//".
                result = urlBase.concat("/" + urlRessources);

                if (queryStrings != null)
                    result += queryStrings;
            }
            else {
                // Without ids the resource is appended directly, so it has to supply its own
                // leading "/" or "?".
                result = urlBase.concat(urlRessources);
            }
        }
        return result;
    }

    /**
     * Adds an URI identifier to the resource {@code resourceIdentifier} identified by {@code
     * resourceInstanceId}
     *
     * @param res A list of pairs containing identifiers and instance names.
     * @param resourceIdentifier Resource descriptor instance url
     * @param resourceInstanceId The destination parameter for the ws
     */
    public static void addResourceIdentifier(List<Pair<String, String>> res,
            String resourceIdentifier, String resourceInstanceId) {

        // Null or empty instance ids are skipped, so no empty segment is inserted into the URL.
        if (resourceInstanceId != null && resourceInstanceId.length() != 0)
            res.add(new Pair<String, String>(resourceIdentifier, resourceInstanceId));
    }

    /**
     * Adds a request parameter: null keeps the key with a null value, a Date uses the classic WS
     * format, and a collection adds one pair per element under the same key (an empty collection
     * adds nothing).
     */
    public static void addParameter(List<Pair<String, String>> requestParameters, String key,
            Object valueObject) {
        if (valueObject == null) {
            requestParameters.add(new Pair<String, String>(key, null));
        }
        else if (valueObject instanceof Date) {
            Date date = (Date) valueObject;
            requestParameters.add(new Pair<>(key,
                    date.format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        }
        else if (valueObject instanceof Collection) {
            @SuppressWarnings("unchecked") final Collection<Object> collection
                    = (Collection<Object>) valueObject;
            for (Object collectionValue : collection) {
                requestParameters.add(new Pair<>(key, String.valueOf(collectionValue)));
            }
        }
        else {
            requestParameters.add(new Pair<>(key, String.valueOf(valueObject)));
        }
    }

    /**
     * Adds an optional URL parameter, formatting dates for the WS.
     *
     * @param optionalUrlParameters
     * @param key
     * @param valueObject
     */
    public static void addOptionalUrlParameter(List<Pair<String, String>> optionalUrlParameters,
            String key, Object valueObject) {
        if (valueObject == null) {
            optionalUrlParameters.add(new Pair<String, String>(key, null));
        }
        else if (valueObject instanceof Date) {
            Date date = (Date) valueObject;
            optionalUrlParameters.add(new Pair<>(key,
                    date.format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        }
        else {
            optionalUrlParameters.add(new Pair<String, String>(key, String.valueOf(valueObject)));
        }
    }

    /**
     * Determines the api external partner parameter letter should be separated by a & or a ?
     *
     * @param apiUrl api url
     * @return "&" or "?"
     */
    public static String getAddUrlParametersSeparator(String apiUrl) {
        URI uri = null;
        try {
            // An unparsable URL falls back to "?", as if it had no query.
            uri = URI.create(apiUrl);
        }
        catch (Exception e) {
        }

        // An existing query string, even an empty one after "?", needs "&".
        return uri != null && uri.getRawQuery() != null ? "&" : "?";
    }

    /**
     * Ignores the call when the map, key or value is null. Integer, Double, Boolean and Long are
     * stored as is; everything else, including String, is stored as Gson JSON text, so a String
     * "x" becomes "\"x\"".
     */
    public static void addJSONParameter(Map<String, Object> jsonRequestParameters, String key,
            Object valueObject) {
        if (jsonRequestParameters != null
                && key != null
                && valueObject != null) {
            if (valueObject instanceof Integer
                    || valueObject instanceof Double
                    || valueObject instanceof Boolean
                    || valueObject instanceof Long) {
                jsonRequestParameters.put(key, valueObject);
            }
            else {
                jsonRequestParameters.put(key, JSONUtils.getEIGsonParser().toJson(valueObject));
            }
        }
    }

    /**
     * Converts a map of information to text format
     *
     * @param jsonRequestParameters
     * @param encapsulateSingleJSONParameter : boolean to flag if single parameter need to be
     * sent as simple JSON parameter or encapsulated in JSON object
     * @return JSON string
     */
    public static String getJsonParameters(Map<String, Object> jsonRequestParameters,
            boolean encapsulateSingleJSONParameter) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        if (jsonRequestParameters == null) {
            return jsonObj.toString();
        }
        // With one parameter and no encapsulation, a JSON object value becomes the whole body
        // instead of being wrapped under its key.
        if (jsonRequestParameters.size() == 1 && !encapsulateSingleJSONParameter) {
            Map.Entry<String, Object> entryKey = jsonRequestParameters.entrySet()
                    .iterator()
                    .next();
            String name = entryKey.getKey();
            Object object = entryKey.getValue();
            if (object instanceof String) {
                // cause we know we are dealing with JSON cases
                Object convertedObject = convertStringObject((String) object);
                if (convertedObject instanceof JSONObject) {
                    jsonObj = (JSONObject) convertedObject;
                }
                else {
                    jsonObj.put(name, convertedObject);
                }
            }
            else {
                jsonObj.put(name, object);
            }
        }
        else {
            Iterator<String> it = jsonRequestParameters.keySet()
                    .iterator();
            while (it.hasNext()) {
                String name = it.next();
                // Skips null or empty names and values that are null or whose string form is
                // empty.
                if (name == null
                        || name.length() == 0
                        || jsonRequestParameters.get(name) == null
                        || String.valueOf(jsonRequestParameters.get(name))
                                .length() == 0) {
                    continue;
                }
                Object object = jsonRequestParameters.get(name);
                if (object instanceof String) {
                    // Strings from addJSONParameter hold JSON text, so they are decoded back to a
                    // string, object or array before insertion.
                    jsonObj.put(name, convertStringObject((String) object));
                }
                else {
                    jsonObj.put(name, object);
                }
            }
        }
        return jsonObj.toString();
    }

    /**
     * If object contained between quotes or simple brackets or double brackets, then it can be
     * converted in JSONObject or JSONArray
     */
    private static Object convertStringObject(String object) {
        Object convertedObject = null;
        try {
            // The quoted string is decoded as JSON text, so escapes inside it are resolved.
            if (object.startsWith("\"") && object.endsWith("\"")) {
                convertedObject = new JSONArray("[" + object + "]").getString(0);
            }
            else if (object.startsWith("{") && object.endsWith("}")) {
                convertedObject = new JSONObject(object);
            }
            else if (object.startsWith("[") && object.endsWith("]")) {
                convertedObject = new JSONArray(object);
            }
            else {
                convertedObject = object;
            }
        }
        catch (JSONException jsonExc) {
            Log.e("Converting String to JSONObject or JSONArray failed");
            Log.e(jsonExc);
        }
        // After a failed JSON parse the original string is used as is.
        if (convertedObject == null) {
            convertedObject = object;
        }
        return convertedObject;
    }
}
