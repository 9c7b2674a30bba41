package com.dorvarix.android.flip.service;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a list of image URLs one by one on a background thread into downloadPath and reports
 * progress to the listener.
 */
public class ImageDownloadService {

	private String downloadPath;
	private static String TAG = "DownloadService";
	private File downloadDirectory;
	private int size;
	private boolean isPause = false;
	private boolean isCancel = false;
	private List<String> images;
	private List<String> finishURL = new ArrayList<String>();
	private static Object lock = new Object();
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	private List<String> remainlistURL;
	/** Counts the threads started; an older thread stops at its next file. */
	private volatile int runs;

  	public ImageDownloadService(String downloadPath, List<String> images, DownloadStateListener listener) {
		this.downloadPath = downloadPath;
		this.size = 0;
		this.images = images;
		this.listener = listener;
		// remainlistURL and images are the same list object, so clearing or removing through
		// either one changes both.
		remainlistURL = images;
	}

	/** 开始批量下载任务 **/
	public void startDownload(List<String> listUrl) {
		downloadDirectory = new File(downloadPath);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}
		 // Every call starts a new thread. Exceptions there are printed and not rethrown.
		 final int run = ++runs;
		 Runnable runnable = new Runnable() {
		 @Override public void run() { try { downloadBitmap(listUrl, run); } catch
		 (Exception e) { e.printStackTrace(); } } }; new Thread(runnable).start();
	}
   
	public void startDownload() {
		startDownload(images);
	}

	public interface DownloadStateListener {
		public void onFinish();
		public void onFailed();
		public void onCancel();
		public void addAFile(int size);

	}

	DownloadStateListener listener;

	/**
	 * Download each URL in the list into the download directory, stopping
	 * early when paused or cancelled.
	 * 
	 * @param listUrl
	 *            The URLs to fetch
	 * @param run
	 *            This thread's number; a newer one stops it
	 * @return A File pointing to the last fetched image
	 */

	private File downloadBitmap(List<String> listUrl, int run) {
		File cacheFile = null;
		for (int i = 0; i < listUrl.size(); i++) {
				   
			String urlString = listUrl.get(i);
			// The URL is recorded before the fetch, so setDownloadcontinue skips it even if the
			// fetch fails.
			finishURL.add(urlString);
			Log.d("downloadurl", urlString);
			HttpURLConnection urlConnection = null;
			try {
				// The file name is the text after the last slash, URL-encoded. For example "…/a
				// b.jpg" is saved as "a+b.jpg".
				String fileName = urlString.substring(urlString
						.lastIndexOf("/") + 1);
				cacheFile = new File(createFilePath(
						new File(downloadPath), fileName));
				final URL url = new URL(urlString);

				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream input = urlConnection.getInputStream(); // get inputstream from connection
					FileOutputStream fileout = new FileOutputStream(cacheFile);
					int length = urlConnection.getContentLength();
					// The body is copied up to Content-Length, or to the end of the stream when the
					// server sends no length.
					byte[] temp = new byte[1024];
					int readLen = 0;
					int remaining = length != -1 ? length : Integer.MAX_VALUE;
					// Reads no more than the declared length and stops early at end of stream.
					while (remaining > 0
							&& (readLen = input.read(temp, 0, Math.min(temp.length, remaining))) > 0) {
						fileout.write(temp, 0, readLen); // write byte[] to a file
						remaining -= readLen;
					}
					try {
						input.close();
						fileout.close();

					} catch (Exception e) {
						e.printStackTrace();
					}					
					statDownloadNum();

					// Pause and cancel are checked only after a successful file, so the current
					// download always runs to the end. So is a newer thread, started by a continue.
					if (isPause || run != runs) {
						break;
					}
					if (isCancel) {
						break;
					}
				} else {
					Log.d("downloadBitmap", "请求资源不存在");
					listener.onFailed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// onFailed fires once for each failing URL, as for a status other than 200, and the
				// loop goes on to the next one.
				listener.onFailed();
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
				
			}
		}
		return cacheFile;
	}

	/**
	 * Removes '*' and URL-encodes the key. Returns null if UTF-8 encoding is unavailable.
	 */
	public static String createFilePath(File cacheDir, String key) {
		String filePath = null;
		try {
			filePath = cacheDir.getAbsolutePath() + File.separator
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return filePath;
	}

	/**
	 * 删除图片
	 */
	public void deleteFiles() {
		File[] files = downloadDirectory.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	/** 记录下载的图片数量 **/
	private void statDownloadNum() {

		synchronized (lock) {

			size = size + 1;
			listener.addAFile(size);
			// onFinish fires when the success count reaches the size of images. With 3 URLs, the
			// third success triggers it.
			if (size == images.size()) {
				images = finishURL;
				Log.d(TAG, "download finished total " + size);
				listener.onFinish();
			}
		}
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setDownloadcontinue() {
		isPause = false;
		// Restarts on a new thread with every URL not yet attempted. images keeps them all, so
		// onFinish still waits for the whole list.
		List<String> rest = new ArrayList<String>(remainlistURL);
		rest.removeAll(finishURL);
		startDownload(rest);
	}

	public void cancelDownload() {
		isCancel = true;
		// This also empties remainlistURL, because it is the same list.
		images.clear();
		listener.onCancel();
	}
}
