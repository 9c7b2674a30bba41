/*
 * Reports network and SIM state from the ConnectivityManager and TelephonyManager system services,
 * looking the service up on every call and keeping no state.
 */
package com.dorvarix.android.flip.ez.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStateUtils {
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device has no network of this type, which is
		// treated as not connected.
		if (wifiInfo == null) {
			return false;
		}
		return wifiInfo.isConnected();
	}

	/**
	 * Counts any mobile data connection, whatever its generation.
	 */
	public static boolean is3GConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null) {
			return false;
		}
		return mobileInfo.isConnected();
	}

	public static boolean isTelephonyConnected(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Checks only that the SIM is ready, not that any data or call connection is up.
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isInternetConnected(Context applicationContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager
				.getActiveNetworkInfo();
		// No active default network yields null, treated as offline; otherwise the result is just
		// isConnected().
		if( activeNetwork != null )
			return activeNetwork.isConnected() ? activeNetwork.isConnected(): false ;
		else
			return false;
	}
}
