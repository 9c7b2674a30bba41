/*
 * Integer download-state codes, 301 to 304, for GroupItem's in-memory downloadstate field.
 */
package com.dorvarix.android.flip.ez.model;

public class DownloadstateCode {
	public static final int DOWNLOAD_NOT 				= 301;
	public static final int DOWNLOADING 			= 302;
	public static final int DOWNLOAD_PAUSE 				= 303;
	public static final int DOWNLOAD_COMPLETE 			= 304;
}
