/*
 * Derives login state from the stored login id in PreferencesUtils and wires a button that toggles
 * between login and logout. getLoginStatus refreshes the static userId and isLogin fields, so
 * getUserId reflects only the last status check; isLogin and login simply run that check.
 */
package com.dorvarix.android.flip.ez.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class LoginUtils {
	
	private static String userId;
	private static boolean isLogin;
	private static String token;
	
	public static boolean getLoginStatus( Context c ) {
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance( c );
		userId = preferencesUtils.getStringProperty( PreferencesUtils.LOGIN_ID );
		
		// A missing or empty id counts as logged out; getStringProperty returns an empty string
		// for an absent key.
		if ( userId != null && !userId.equals( "" ) ) {		// Login Y
			isLogin = true;
			if( !isLogin ) {
				preferencesUtils.removeToken();
			}
		}		
		else {		// Login N
			isLogin = false;
		}
		return isLogin;
	}
	
	public static String getUserId() {
		return userId;
	} 
	
	public static String getToken() {
		return token;
	} 
	
	public static void login( Activity a , int requestCode) {
		getLoginStatus( a );
	}
	public static boolean isLogin( Context c ) {
		return getLoginStatus( c );
	}
	
	/**
	 * Clears the stored login id, so the next getLoginStatus reports logged out.
	 */
	public static void logout( Context c ) {
		isLogin = false;
		PreferencesUtils preferencesUtils = new PreferencesUtils(c);
		preferencesUtils.removeToken();
	}
        
	public static void setLoginLogoutListener( final Activity activity, final String callerName , final Button loginlogoutView , final int requestCode ) { // Caller Setup
		loginlogoutView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is re-read on each click. When logged out, it starts this same activity
				// class for a result, passing callerName as backPageName; otherwise it resets the
				// label and clears the stored credentials.
				boolean isLogin = getLoginStatus( activity );
				
				if( ! isLogin ) { // Login
					Intent intent = new Intent();
					intent.setClass( activity , activity.getClass() );
					intent.putExtra( "backPageName" , callerName );
					activity.startActivityForResult( intent , requestCode );
				}
				else { // Already login
					loginlogoutView.setText("Login");
					logout( activity );
				}
			}
		});
		
		if( getLoginStatus( activity ) )
			loginlogoutView.setText("Logout");
		else
			loginlogoutView.setText("Login");

		
		loginlogoutView.setVisibility(View.VISIBLE);
	}
}
