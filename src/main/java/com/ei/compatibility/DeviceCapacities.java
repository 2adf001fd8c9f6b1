/*
 * Static checks of what the current device offers, built on PackageManager feature and intent
 * queries, the running API level, the telephony service and Build brand strings.
 */
package com.ei.compatibility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceCapacities {

    public static boolean isARSupported(PackageManager packageManager) {
        FeatureInfo[] systemAvailableFeatures = packageManager.getSystemAvailableFeatures();
        boolean cameraFeature = false;
        boolean gpsFeature = false;
        boolean compassFeature = false;

        // Null entries and null names are skipped; each item sets at most one flag, and all three
        // features must be seen for a true result.
        for (FeatureInfo featureInfo : systemAvailableFeatures) {
            if (featureInfo != null && featureInfo.name != null) {
                if (featureInfo.name.equals(PackageManager.FEATURE_CAMERA))
                    cameraFeature = true;
                else if (featureInfo.name.equals(PackageManager.FEATURE_LOCATION_GPS))
                    gpsFeature = true;
                else if (featureInfo.name.equals(PackageManager.FEATURE_SENSOR_COMPASS))
                    compassFeature = true;
            }
        }
        return (compassFeature && gpsFeature && cameraFeature);
    }

    public static boolean isVocalRecognitionSupported(PackageManager packageManager) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // True when at least one installed activity resolves the speech-recognition intent.
        return (activities.size() != 0);
    }

    public static boolean isPostOrEqualsApi(int apiLevel) {
        // With SDK_INT 21, isPostOrEqualsApi(21) is true and isStrictlyBeforeApi(21) is false; for
        // the same level the two always return opposite values.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isStrictlyBeforeApi(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }

    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Only checks that the system returns the service, not that a SIM or a network is present.
        return tm != null;
    }

    public static boolean isEmulator() {
        return isArcWelder();
    }

    public static boolean isArcWelder() {
        // contains is case-sensitive, and both BRAND and MANUFACTURER must include the lowercase
        // text.
        return Build.BRAND.contains("chromium") && Build.MANUFACTURER.contains("chromium");
    }

    public static boolean hasGooglePlayServices() {
        // False for a manufacturer equal to "Amazon" in any letter case, or when isArcWelder is
        // true.
        return !Build.MANUFACTURER.equalsIgnoreCase("Amazon") && !isArcWelder();
    }
}
