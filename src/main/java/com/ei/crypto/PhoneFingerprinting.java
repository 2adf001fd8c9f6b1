package com.ei.crypto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ei.roottools.RootTools;
import com.ei.utils.Log;

/**
 * Helpers that read device identifiers and build information; most return null on failure instead
 * of throwing.
 */
public class PhoneFingerprinting {

	/**
	 * Return wifi mac address.
	 * @param ctx Context
	 * @return Mac address.
	 */
	public static String getWifiMacAddress(Context ctx) {
		String macAddress = null;
		try {
			WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// Any failure, including a missing service, is logged and yields null.
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			Log.e(e);
		}

		return macAddress;
	}

	/**
	 * Get Bluetooth MAC address.
	 * @return Mac address.
	 */
	public static String getBTMacAddress() {
		BluetoothAdapter bluetoothDefaultAdapter = BluetoothAdapter.getDefaultAdapter();
		// The default adapter is null on devices without Bluetooth, which yields null here.
		return (bluetoothDefaultAdapter == null) ? null : BluetoothAdapter.getDefaultAdapter().getAddress();
	}

	/**
	 * Return telephony ID.
	 * @param ctx Context
	 * @return Telephony id.
	 */
	public static String getTelephonyId(Context ctx) {
		String id = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A SecurityException or a missing service is logged, and the method returns null.
			id = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.e(e);
		}

		return id;
	}

	/**
	 * Return Android OS id.
	 * @param ctx Context.
	 * @return Android ID.
	 */
	public static String getOsId(Context ctx) {
		// KeyProvider feeds this value into its key derivation, so a change in it changes the
		// derived keys.
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Get root status.
	 * @return Root status.
	 */
	public static boolean isPhoneRoot() {
		return RootTools.isRootAvailable();
	}

	/**
	 * Get phone version verbose.
	 * @return Codename, SDK level and release version.
	 */
	public static String getPhoneVersionVerbose() {
		// For example "REL 23 6.0" for codename, SDK level and release.
		return new StringBuilder(Build.VERSION.CODENAME).append(" ").append(Build.VERSION.SDK_INT).append(" ").append(Build.VERSION.RELEASE).toString();
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Get phone model verbose.
	 * @return Manufacturer, model, product and brand.
	 */
	public static String getPhoneModelVerbose() {
		return new StringBuilder(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ").append(Build.PRODUCT).append(" ").append(Build.BRAND)
				.toString();
	}
	
	public static String getPhoneModel() {
		return Build.MODEL;
	}

}
