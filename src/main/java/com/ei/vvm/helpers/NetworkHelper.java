/*
 * Answers connectivity questions from system services: whether any network is connected or
 * connecting, whether Wi-Fi is connected, and whether the SIM country differs from the network
 * country.
 */
package com.ei.vvm.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives null and therefore false; a network that is still connecting
        // already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isAbroad(Context context){
        TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simCountry = telephoneMgr.getSimCountryIso();
        String networkCountry = telephoneMgr.getNetworkCountryIso();

        // returns true if connected with a foreign operator
        return !simCountry.equals(networkCountry);
    }

    public static boolean isWifiAvailible(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only Wi-Fi network info is asked for, so a mobile data connection does not make this
        // true.
        return mWifi.isConnected();
    }

}
