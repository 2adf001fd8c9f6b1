package com.ei.spidengine.bo.common;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidLink implements Serializable, SpidGrammarChecker {

    //Url
    private String url;

    //Type of url
    private SpidLinkType type;

    //The method used to load the url
    private WebService.HTTP_METHOD method;

    /**
     * The method is left null here; toString omits it until set.
     */
    public SpidLink(String url, SpidLinkType type) {
        super();
        this.url = url;
        this.type = type;
    }

    /**
     * Gets url
     *
     * @return
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets url type
     *
     * @return
     */
    public SpidLinkType getType() {
        return type;
    }

    /**
     * Sets url type
     *
     * @param type
     */
    public void setType(SpidLinkType type) {
        this.type = type;
    }

    /**
     * Gets the method used to load this link.
     *
     * @return
     */
    public WebService.HTTP_METHOD getMethod() {
        return method;
    }

    /**
     * Sets the method used to load this link.
     *
     * @param method
     */
    public void setMethod(WebService.HTTP_METHOD method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "Item: link; Url: " + url + "; Type: " + type + (method == null ? "" : "; Method: " + method);
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    /**
     * Check this link validity.
     *
     * @param errors      List which keep track of error encountered.
     * @param warnings    List which keep track of warnings.
     * @param objectStack The object stack inheritance of this param.
     * @return
     */
    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String objectStack) {

        boolean isValid = true;

        //Check url
        if (getUrl() == null) {
            errors.add(new SpidDebugError("Missing link url", this, objectStack));
            isValid = false;
        } else if (getUrl().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty link url", this, objectStack));
            isValid = false;
        }

        return isValid;

    }

    public enum SpidLinkType {
        ABSOLUTE, RELATIVE, NATIVE, FILE
    }

    public enum SpidNativeFunction {
        /**
         * DISCONNECT has no "://" part, unlike the other two schemes.
         */
        DIAL_PHONE("tel://"), BROWSER("browser://"), DISCONNECT("disconnect");

        public final String scheme;

        SpidNativeFunction(String scheme) {
            this.scheme = scheme;
        }

    }
}
