/*
 * Gets a push-messaging registration id for the project id stored in resources. When the library
 * call fails, it sends a broadcast-based registration request instead. A shared instance keeps the
 * context from the first getInstance call. The fallback's PendingIntent is kept in a static field
 * so cancelRegCallbackIntent can cancel it.
 */
package com.dorvarix.android.flip.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvarix.android.flip.R;

import java.io.IOException;

public class GcmUtil {
	
	private static final String TAG = GcmUtil.class.getSimpleName();
	private static PendingIntent regCallback;
	
	private static GcmUtil gcmUtil;
	private Context context;
	
	public GcmUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static synchronized GcmUtil getInstance(Context context) {
		if (gcmUtil == null) {
			gcmUtil = new GcmUtil(context);
		}
		
		return gcmUtil;
	}
	
	public String getDeviceId() {
		String registerId = null;
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		
		try{
			// Blocks on the network; after a failure this method returns null, since the
			// fallback's answer does not come back through it.
			registerId = gcm.register(
							context.getResources().getString(R.string.gcm_project_id));
		}catch(IOException e){
			Log.e(TAG, e.getMessage(), e);
			oldSchoolRegister();
		}
		
		return registerId;
	}
	
	private void oldSchoolRegister() {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		setRegCallbackIntent(context, intent);
		intent.putExtra("sender", context.getResources().getString(R.string.gcm_project_id));
		context.startService(intent);
	}
	
	private static synchronized void setRegCallbackIntent(Context context, Intent intent) {
		regCallback = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		intent.putExtra("app", regCallback);
	}
	
	public static synchronized void cancelRegCallbackIntent() {
		if(regCallback != null){
			regCallback.cancel();
			regCallback = null;
		}
	}
}
