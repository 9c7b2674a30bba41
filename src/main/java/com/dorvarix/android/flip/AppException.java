package com.dorvarix.android.flip;

/**
 * A failed request to the server: HttpUtils wraps network errors and non-200 answers in it.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}
}
