/*
 * Subclasses the support-library FileProvider unchanged and adds one string constant.
 */
package com.ei.vvm.providers;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {
    public static final String PROVIDER_AUTHORITY_SUFFIX = ".fileProvider";

}
