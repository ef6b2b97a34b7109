/*
 * Answers connectivity questions from the active network info, treating a missing or failed lookup
 * as no network. It also reads the Wi-Fi MAC address, returning an empty string when none is
 * available.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// The active network must be connected, not merely present, so a mobile network that is
		// still connecting counts as false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return "";
	}

	/**
	 * Any exception from the connectivity service is logged and reported as null, which every
	 * check above treats as not connected.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return manager.getActiveNetworkInfo();
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return null;
	}
}
