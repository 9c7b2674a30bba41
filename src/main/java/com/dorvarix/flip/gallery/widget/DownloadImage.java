/*
 * Fetches one URL with HttpURLConnection and streams the body to a file whose path
 * ImageDownloadService.createFilePath builds from the folder and the URL's last segment; errors
 * are logged, never thrown.
 */
package com.dorvarix.flip.gallery.widget;

import android.util.Log;

import com.dorvarix.android.flip.service.ImageDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a folder on the calling thread, under the name ImageDownloadService gives
 * it; only an answer 200 is saved.
 */
public class DownloadImage {

	public static void startDownload(String url, String dirPath) {
		File dir = new File(dirPath);
		// Also works when the folder already exists.
		dir.mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// The status check sends the request; a non-200 answer leaves no file.
			if (conn.getResponseCode() != 200) {
				Log.d("DownloadImage", conn.getResponseCode() + " " + url);
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(
					ImageDownloadService.createFilePath(dir, url.substring(url.lastIndexOf('/') + 1)));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e("DownloadImage", url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
