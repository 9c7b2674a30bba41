/*
 * Recursive file helpers: delete a tree, total its bytes, and print a byte count in B, KB, MB or
 * GB.
 */
package com.dorvarix.android.flip.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * Deletes everything under path, and path itself when deleteThisPath is true.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		// A missing path passes quietly; an undeletable one throws and stops the walk, leaving
		// what was already deleted gone.
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	public static long getDirSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Two decimals: 1536 bytes gives 1.50KB.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
