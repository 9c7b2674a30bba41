package com.dorvarix.flip.gallery.widget;

import com.dorvarix.android.flip.service.ImageDownloadService;

import java.io.File;
import java.util.ArrayList;

/**
 * URLs and local files of an issue's pages: page i of a group is named stem + NNN + EXTENSION,
 * NNN being i on three digits, under prefix + date (or name) + "/".
 */
public class GetImageFile {

	/** The page files' extension, as the server's catalogue gives it. */
	public static final String EXTENSION = ".png";

	public static ArrayList<String> getImagesUrl(int start, int end, String prefix, String unused1,
			String unused2, String dateOrName, String stem) {
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = start; i <= end; i++) {
			urls.add(prefix + dateOrName + "/" + stem + pageName(i));
		}
		return urls;
	}

	/** For each page (index 0 = page 1), the path its thumbnail is downloaded to. */
	public static String[] getImagePath(String smallpath, String small, int totalPages) {
		String[] paths = new String[totalPages];
		for (int i = 0; i < totalPages; i++) {
			paths[i] = ImageDownloadService.createFilePath(new File(smallpath), small + pageName(i + 1));
		}
		return paths;
	}

	private static String pageName(int page) {
		return String.format("%03d", page) + EXTENSION;
	}
}
