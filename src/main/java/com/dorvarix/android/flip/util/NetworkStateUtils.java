/*
 * Answers connectivity questions from the system connectivity and telephony services. Each method
 * looks the service up afresh and holds no state, so any context with access to these services
 * works.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/*
* The utils for network
*/
public class NetworkStateUtils {
	 
    public static boolean isWifiConnected(Context context){
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    
    	// getNetworkInfo may return null when the device has no network of that type, and that
    	// counts as not connected.
    	return (wifi != null && wifi.isConnected())? true : false;
    }
    
    public static boolean is3GConnected(Context context){
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
    	return (mobile != null && mobile.isConnected())? true : false;
    }
    
    /**
     * True only when the SIM is in the ready state; this says nothing about whether a data
     * connection is up.
     */
    public static boolean isTelephonyConnected(Context context) {
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	int simState = telephonyManager.getSimState();
    	return (simState == TelephonyManager.SIM_STATE_READY) ? 
    				true : 
    				false;
    }
    
    public static boolean isInternetConnected(Context applicationContext) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Null means no active network and gives false; otherwise the result equals isConnected.
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected())
    		return networkInfo.isConnected();
    	
    	return false;
    }
}
