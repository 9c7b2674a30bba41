/*
 * Holds a single lazily created instance that keeps only the Context of the first getInstance
 * call; it has no database methods.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

public class VersionDao {
	private static VersionDao versionDao = null;
	private Context context;

	private VersionDao(Context context) {
		this.context = context;
	}

	public synchronized static VersionDao getInstance(Context context) {
		if (versionDao == null) {
			versionDao = new VersionDao(context);
		}
		return versionDao;
	}
}
