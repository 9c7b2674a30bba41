/*
 * Result codes for login, registration and net-limit outcomes, in ranges distinct from the request
 * codes.
 */
package com.dorvarix.android.flip.ez.model;

public class ResultCode {
	public static final int LOGIN_RESULT 				= 201;
	public static final int REGISTRATION_RESULT 			= 202;
	public static final int RESULT_NETLIMIT_OK 			= 501;
}
