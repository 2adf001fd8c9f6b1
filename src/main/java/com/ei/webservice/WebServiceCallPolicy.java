/*
 * Bit flags telling how a web service call is handled, combined with bitwise OR and tested by the
 * static helpers.
 */
package com.ei.webservice;

public class WebServiceCallPolicy {

    public static final int NONE = 0;
    public static final int HANDLE_LOADING = 1;
    public static final int HANDLE_ERRORS = 2;
    public static final int BLOCK_UI = 4;
    public static final int DO_BACK_ON_ERROR = 16;
    public static final int IGNORE_RELOAD_VIEW = 32;

    /**
     * True only when every bit of isflag is set: isAble(5, BLOCK_UI) gives 5 & 4 = 4, so true, and
     * isAble(x, NONE) is always true.
     */
    public static final boolean isAble(int policyFlags, int isflag) {
        return (policyFlags & isflag) == isflag;
    }

    public static final boolean blockUI(int policyFlags) {
        return isAble(policyFlags, BLOCK_UI);
    }

    public static final boolean handleLoading(int policyFlags) {
        return isAble(policyFlags, HANDLE_LOADING);
    }

    public static final boolean handleErrors(int policyFlags) {
        return isAble(policyFlags, HANDLE_ERRORS);
    }

    public static final boolean doBackOnError(int policyFlags) {
        return isAble(policyFlags, DO_BACK_ON_ERROR);
    }

    public static final boolean ignoreReloadView(int policyFlags) {
        return isAble(policyFlags, IGNORE_RELOAD_VIEW);
    }
}
