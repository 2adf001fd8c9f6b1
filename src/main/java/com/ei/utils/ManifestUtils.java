package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads values of the application's manifest.
 */
public class ManifestUtils {

    /**
     * @return the versionCode of the application, or 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            return 0;
        }
    }
}
