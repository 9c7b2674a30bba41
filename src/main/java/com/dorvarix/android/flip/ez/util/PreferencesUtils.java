/*
 * Wraps the app's private SharedPreferences file EZ-Prefs (mode 0) with typed getters and setters
 * for login credentials, device details, language and download settings. Every method opens the
 * file through the held Context, except setInAppUUID, which uses the one passed in. Every setter
 * writes with commit, which saves synchronously before returning. getInstance shares one object
 * built from the first Context passed, while the public constructor makes separate objects over
 * the same file, so all of them see the same values.
 */
package com.dorvarix.android.flip.ez.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.android.flip.util.StringUtils;

public class PreferencesUtils {
	private final static String TAG = PreferencesUtils.class.getSimpleName();
	
	private static final String preferencesName = "EZ-Prefs";
	/**
	 * Stored by setLanguage in place of an empty language.
	 */
	public final static String DEFAULT_LANG = "E";
	
	private static PreferencesUtils preferencesUtils;

	/**
	 * Shares its key with LOGIN_ID, so an id saved by the two-argument setLogin is the one
	 * LoginUtils reads and removeToken clears.
	 */
	public static final String USER_ID = "login_id";
	public static final String IN_APP_UUID = "in_app_UUID";	
	public static final String FIRST_INIT 				= "firstInit";
	public static final String DEVICE_ID 				= "device_id";


	public static final String LANG						= "lang";
	public static final String PAGE_SIZE				= "pagesize";
	public static final String ZOOM_LIMIT				= "zoomLimit";
	
	public static final String MIGRATED					= "migrated";
	public static final String LOGIN_ID					= "login_id";
	public static final String USERNAME					= "username";
	public static final String EMAIL					= "email";
	public static final String IDENTITY					= "identity";
	public static final String TOKEN					= "token";
	public static final String PHOTO_URL				= "photo_url";
	
	public static final String ROOTPATH					= "rootpath";
	public static final String IS_ONLY_WIFI_DOWN				="isOnlyWifiDown";
	public static final String SCHEDULEDOWNLOAD_ENABLE  = "ScheduleDownloadEnable";

	public static final String ENCRYPTPASSWORD = "encryptPassword";	
	public static final String CLIPENT_IP = "clientIp";	
	public static final String APP_ID = "appId";
	public static final String APP_VERSION = "appVersion";
	public static final String DEVICEUUDI = "deviceUuid";
	public static final String OSVERSION = "osVersion";
	public static final String DEVICEMODEL = "deviceModel";
	public static final String SCREENHEIGHT = "screenHeight";
	public static final String SCREENWIDTH = "screenWidth";
  public static final String USEHARDWAREACC = "useHardwareAcc";
	
	private Context context;
	
	public PreferencesUtils(Context c) {
		this.context = c;
	}
	
	/**
	 * Synchronized so two threads cannot each build an instance; the first Context passed stays
	 * held by the static field for the rest of the process.
	 */
	public static synchronized PreferencesUtils getInstance(Context c) {
		if (preferencesUtils == null) {
			preferencesUtils = new PreferencesUtils(c);
		}
		
		return preferencesUtils;
	}
	
	/**
	 * All ten values go into one editor and one commit, so they are saved together.
	 */
	public void setLogin(String loginId, String encryptPassword,String clientIp,String appId,String appVersion, String deviceUuid,String osVersion,String deviceModel,String screenHeight,String screenWidth) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LOGIN_ID,loginId);
		editor.putString(ENCRYPTPASSWORD,encryptPassword);
		editor.putString(CLIPENT_IP,clientIp);
		editor.putString(APP_ID,appId);
		editor.putString(APP_VERSION,appVersion);
		editor.putString(DEVICEUUDI,deviceUuid);
		editor.putString(OSVERSION,osVersion);
		editor.putString(DEVICEMODEL,deviceModel);
		editor.putString(SCREENHEIGHT,screenHeight);
		editor.putString(SCREENWIDTH,screenWidth);
		editor.commit();
	}
	
	/**
	 * Writes only the id and the token; the device fields from the ten-argument setLogin keep
	 * their old values.
	 */
	public void setLogin(String userId, String token) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( USER_ID , userId);
		editor.putString( TOKEN , token);
		editor.commit();
	}
	
	/**
	 * Removes the login id and four fields set by the ten-argument setLogin; TOKEN and the device
	 * uuid, OS, model and screen values remain. Afterwards getStringProperty(LOGIN_ID) returns an
	 * empty string, which LoginUtils reads as logged out.
	 */
	public void removeToken() {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.remove( LOGIN_ID );			
	    editor.remove( ENCRYPTPASSWORD );
	    editor.remove( CLIPENT_IP );
	    editor.remove( APP_ID );
	    editor.remove( APP_VERSION );
	    editor.commit();
	}
	

	
	// -------------- Set Language --------------
	public void setLanguage(String lang) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		// When StringUtils.isEmpty reports the value empty, DEFAULT_LANG "E" is stored instead, so
		// getLanguage then returns "E".
		if (StringUtils.isEmpty(lang)) {
			editor.putString(LANG, DEFAULT_LANG);
		} else {
			editor.putString(LANG, lang);
		}
		editor.commit();
	}
	
	public String getLanguage() {
		return getStringProperty(LANG);
	}
	
	// ------------- Get String Property from Preference -------------
	public String getStringProperty(String name) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		// Absent keys come back as an empty string. Reading a key stored as a boolean, such as
		// FIRST_INIT or IS_ONLY_WIFI_DOWN, through this method makes getString throw
		// ClassCastException.
		String value = settings.getString(name, "");
		return value;
	}
	
	// ------------- Remove Preference -------------
	public void removeProperty(String name) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(name);
		editor.commit();	
	}
	
	public String getInAppUUID(Context c ) {
		return this.getStringProperty(IN_APP_UUID);
    }
    
    /**
     * Writes through the Context passed in rather than the held one; both reach the same EZ-Prefs
     * file.
     */
    public void setInAppUUID(Context c, String inAppUUID){
        SharedPreferences settings = c.getSharedPreferences(preferencesName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(IN_APP_UUID, inAppUUID);
        editor.commit();
    }
    	public String getDeviceId() {
		return this.getStringProperty(DEVICE_ID);
	}
	
	public void setDeviceId(String deviceId) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ID, deviceId);
		editor.commit();
	}
	
	
	public boolean getFirstInit() {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		// Defaults to true while the flag has never been stored, so it stays true until
		// setFirstInit(false) is called.
		return settings.getBoolean(FIRST_INIT, true);
	}
	
	public void setFirstInit(boolean firstInit) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(FIRST_INIT, firstInit);
		editor.commit();
	}
	
	
	
	public void setisOnlyWifiDown(boolean isOnlyWifiDown){
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_ONLY_WIFI_DOWN, isOnlyWifiDown);
		editor.commit();	
	}
	/**
	 * Returns false until setisOnlyWifiDown stores a value.
	 */
	public boolean isOnlyWifiDown(){
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		return settings.getBoolean(IS_ONLY_WIFI_DOWN, false);
	}

	
	/**
	 * Page size and zoom limit are kept as strings; parsing them into numbers is left to the
	 * caller.
	 */
	public String getPageSize() {
		return getStringProperty(PAGE_SIZE);
	}
	
	public void setPageSize(String pageSize) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PAGE_SIZE, pageSize);
		editor.commit();
	}

	
	public String getZoomLimit() {
		return getStringProperty(ZOOM_LIMIT);
	}
	
	public void setZoomLimit(String zoomLimit) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ZOOM_LIMIT, zoomLimit);
		editor.commit();
	}
	
	
	/**
	 * Stored as a string, so it is read back with getStringProperty(SCHEDULEDOWNLOAD_ENABLE)
	 * rather than as a boolean.
	 */
	public void setScheduleDownloadEnable(String ScheduleDownloadEnable){
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SCHEDULEDOWNLOAD_ENABLE, ScheduleDownloadEnable);
		editor.commit();
	}
	
	public void setIdentity(String identity){
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(IDENTITY, identity);
		editor.commit();
	}
	
	public void setRootpath(String rootpath){
		SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ROOTPATH, rootpath);
		editor.commit();		
	}
	
	public String getRootpath(){
		return  getStringProperty(ROOTPATH);
		
	}

    /**
     * Defaults to false when the flag has never been written.
     */
    public boolean getUseHardwareAcc() {
	      SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
	      return settings.getBoolean(USEHARDWAREACC, false);
    }

    public void setUseHardwareAcc(boolean useHardwareAcc) {
	      SharedPreferences settings = context.getSharedPreferences(preferencesName, 0);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putBoolean(USEHARDWAREACC, useHardwareAcc);
	      editor.commit();
    }
	

}
