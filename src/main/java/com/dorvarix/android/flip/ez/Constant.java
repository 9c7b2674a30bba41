/*
 * Shared constants: integer codes for download states and setting items, Yes/No status strings,
 * two keys, the app id sent with schedule-download requests and the analytics tracking id.
 */
package com.dorvarix.android.flip.ez;

public class Constant {
	/* For download Issues */
	public static final int DOWNLOAD_NOT = 301;
	public static final int DOWNLOADING = 302;
	public static final int DOWNLOAD_PAUSE = 303;
	public static final int DOWNLOAD_COMPLETE = 304;
	public static final String STATUS_NO = "No";
	public static final String STATUS_YES = "Yes";
	public static final String MENU_HEADER = "menuHeader";
	public static final String EZ = "ez";
	public static final int SETTING_PAGE_SIZE = 121;
	public static final int SETTING_ZOOM_LIMIT = 122;
	public static final int SETTING_LIMIT_DOWNLOAD = 123;
	public static final int SETTING_CLEAR_ALL_DOWNLOADS = 124;
	/**
	 * ClauseActivity sends this with the device id to ScheduleDownloadDao.scheduleDownload.
	 */
	public static final String APPID = "flip-ez-android"; // for schedule download
	public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
}
