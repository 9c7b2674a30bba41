package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.util.Log;

/**
 * Downloads the pages after the first downloadCount of a group (prefix + date + "/" + large +
 * NNN + extension, up to totalPages) into the folder fileName, one after another.
 */
public class MyThread extends Thread {

	private final String prefix;
	private final String date;
	private final String large;
	private final int totalPages;
	private final int downloadCount;
	private final String fileName;
	private final String code;
	private final String type;

	public MyThread(Context context, String prefix, String date, String large, int totalPages, int downloadCount,
			String fileName, String code, String type) {
		this.prefix = prefix;
		this.date = date;
		this.large = large;
		this.totalPages = totalPages;
		this.downloadCount = downloadCount;
		this.fileName = fileName;
		this.code = code;
		this.type = type;
	}

	@Override
	public void run() {
		for (String url : GetImageFile.getImagesUrl(downloadCount + 1, totalPages, prefix, null, null, date, large)) {
			DownloadImage.startDownload(url, fileName);
		}
		Log.d("MyThread", type + " " + code + " pages up to " + totalPages + " in " + fileName);
	}
}
