/*
 * Reads the installed package's versionName, or "" when the package lookup fails, and the device's
 * ANDROID_ID from Settings.Secure.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

public class SystemUtils {

	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks the package manager for no extra data.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The device's id, sent to the server as deviceUuid.
	 */
	public static String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
