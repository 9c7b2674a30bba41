/*
 * Wraps HttpURLConnection: get puts the encoded parameters in the URL, post sends them as the
 * body, and both go through request.
 */
package com.dorvarix.android.flip.util;

import com.dorvarix.android.flip.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the server. The parameters go as a UTF-8 query string (get) or form body (post);
 * the answer's body comes back as a String, anything but 200 as an AppException.
 */
public class HttpUtils {

	private static final String ENCODING = "UTF-8";
	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 10000;

	public static String get(String url, HashMap<String, String> params) throws AppException {
		String query = encode(params);
		// No parameters keep the URL as is; an existing ? is joined with &, so a?x=1 with b = "c
		// d" becomes a?x=1&b=c+d.
		return request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null);
	}

	public static String post(String url, HashMap<String, String> params) throws AppException {
		// A non-null body, even "" from empty parameters, is what makes request send a POST.
		return request(url, encode(params));
	}

	private static String encode(HashMap<String, String> params) throws AppException {
		StringBuilder sb = new StringBuilder();
		try {
			// HashMap order is unspecified, so parameter order varies.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(entry.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, but the checked exception must still be caught.
			throw new AppException(e);
		}
		return sb.toString();
	}

	private static String request(String url, String body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(ENCODING));
				out.close();
			}
			// Sends the request and waits for the status.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 only after the whole body is read, so multibyte characters never
			// split across buffers.
			return bytes.toString(ENCODING);
		} catch (IOException e) {
			throw new AppException(e);
		} finally {
			if (conn != null) {
				// Runs on success and on every failure.
				conn.disconnect();
			}
		}
	}
}
