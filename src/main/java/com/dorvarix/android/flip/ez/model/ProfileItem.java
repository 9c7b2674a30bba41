package com.dorvarix.android.flip.ez.model;

/**
 * The signed-in account, from the "profile" element of get_books.
 */
public class ProfileItem {
	private String identity;
	private String userId;

	public String getIdentity() {
		return identity;
	}

	public String getUserId() {
		return userId;
	}
}
