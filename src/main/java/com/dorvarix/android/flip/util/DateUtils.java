package com.dorvarix.android.flip.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * Turns an issue date as the server sends it (yyyyMMdd) into yyyy/MM/dd; anything else is
	 * returned as it is, null as "".
	 */
	public static String dateFormat(String date) {
		if (StringUtils.isEmpty(date)) {
			return "";
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.US);
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(in.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
