/*
 * Stand-in for Facebook sign-in and photo posting (a sign-in service, not rebuilt here): one account
 * signs in on this device at once, and a post is kept here instead of being sent. Only a signed-in
 * account can post.
 */
package com.dorvarix.stub.facebook;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FacebookAccount {

	public static final String USER_NAME = "Facebook user";

	private static String userName;
	private static final List<String> posts = new ArrayList<String>();

	/** The signed-in account's name, null when signed out. */
	public static synchronized String getUserName() {
		return userName;
	}

	public static synchronized void signIn() {
		userName = USER_NAME;
	}

	public static synchronized void signOut() {
		userName = null;
	}

	public static synchronized boolean postPhoto(Bitmap photo, String caption) {
		if (userName == null || photo == null) {
			return false;
		}
		posts.add(caption);
		return true;
	}

	/** The captions of the photos posted so far. */
	public static synchronized List<String> getPosts() {
		return new ArrayList<String>(posts);
	}
}
