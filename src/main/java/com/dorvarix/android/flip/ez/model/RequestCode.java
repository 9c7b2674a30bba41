/*
 * Holds the request code, 101, that identifies login requests.
 */
package com.dorvarix.android.flip.ez.model;

public class RequestCode {
	public static final int LOGIN_REQUEST 				= 101;
}
