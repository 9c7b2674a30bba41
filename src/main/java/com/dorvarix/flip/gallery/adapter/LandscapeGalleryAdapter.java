/*
 * Pairs portrait pages into two-page landscape spreads. Page 0 stands alone, and every later
 * spread joins pages 2p-1 and 2p. Each page's number is cut from its thumbnail path, its large
 * file comes from ReadImage.getFile, and its small bitmap is merged by ReadImage.combineBitmap. A
 * stub image stands in for missing bitmaps. The portrait position in PortraitGalleryAdapter's
 * static field decides which page of a spread the static landscapePosition reports.
 */
package com.dorvarix.flip.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.MyImageView;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;
import java.util.Map;

public class LandscapeGalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] filepathTN;
	private String largepath;
	private String large;	
	private String key;
	private String keyType;
	private String pubDate;
	/**
	 * The portrait page index that matches the spread built last; set in getView.
	 */
	public static int landscapePosition = 0;
	/**
	 * Index of the spread built last.
	 */
	public static int landscapePosi = 0;
	public int portraitPosi;
	boolean flag = true;
	private Map<String, String> map;
	public static String pageSize = null;

	public LandscapeGalleryAdapter(Context context) {
		this.context = context;
	}

	public LandscapeGalleryAdapter(Context context, String[] filepathTN, String largepath, String large, String key, String keyType, String pubDate, String pageSize ) {
		// empty the cache,don't need to cache in memory
		ReadImage.verticalImageCache.clear();
		ReadImage.horizontalImageCache.clear();
		this.context = context;
		this.filepathTN = filepathTN;
		this.key = key;
		this.largepath = largepath;
		this.large = large;
		this.keyType = keyType;
		this.pubDate = pubDate;
		LandscapeGalleryAdapter.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// One spread for page 0, then one for each further pair: 5 pages give 5/2+1 = 3 spreads
		// (0, 1-2, 3-4), and 4 pages also give 3 (0, 1-2, 3).
		return filepathTN.length == 0 ? 0 : (filepathTN.length / 2 + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		landscapePosi = position;
		String imageTNPath = null;
		String imageNum = null;
		Bitmap bmp = null;
		Bitmap firstbmp = null;
		Bitmap secondbmp = null;
		portraitPosi = PortraitGalleryAdapter.portraitPosition;
		int offset;
		// An odd portrait page maps to the left page of a spread, so the reported index is shifted
		// back by one.
		if (portraitPosi % 2 == 0) {
			offset = 0;
		} else {
			offset = 1;
		}

		// Spread 0 holds page 0 alone, passed as the first bitmap with no second.
		if ((position * 2) == 0) {
			landscapePosition = position * 2;
			imageTNPath = filepathTN[position * 2];
			// The page number is the text after the last underscore, so "tn_12" gives "12".
			imageNum = imageTNPath.substring(
					imageTNPath.lastIndexOf("_") + 1, imageTNPath.length());
			File imageFile = ReadImage.getFile(largepath, large, imageNum);

			if (imageFile != null && imageFile.length() > 0) {
				try {
					firstbmp = ReadImage.getSmallBitmap(imageFile, key, keyType,
							pubDate);

				} catch (Exception e) {
					e.printStackTrace();
				}
				bmp = ReadImage.combineBitmap(firstbmp, secondbmp, position);
			}
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_stub);
			}
		} else if (((position * 2) - 1) == (filepathTN.length - 1)) {
			landscapePosition = (position * 2) - 1;
			imageTNPath = filepathTN[(position * 2) - 1];
			imageNum = imageTNPath.substring(
					imageTNPath.lastIndexOf("_") + 1, imageTNPath.length());

			File imageFile = ReadImage.getFile(largepath, large, imageNum);
			if (imageFile != null && imageFile.length() > 0) {
				try {
					secondbmp = ReadImage.getSmallBitmap(imageFile, key, keyType,
							pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				bmp = ReadImage.combineBitmap(firstbmp, secondbmp, position);
			}

			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_stub);
			}
		} else {
			// For spread 1 this gives 2 when the portrait index is even and 1 when it is odd.
			landscapePosition = position * 2 - offset;
			imageTNPath = filepathTN[(position * 2) - 1];
			imageNum = imageTNPath.substring(
					imageTNPath.lastIndexOf("_") + 1, imageTNPath.length());
			File imageFile = ReadImage.getFile(largepath, large, imageNum);
			if (imageFile != null && imageFile.length() > 0) {
				try {
					firstbmp = ReadImage.getSmallBitmap(imageFile, key, keyType,
							pubDate);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			imageTNPath = filepathTN[(position * 2)];

			imageNum = imageTNPath.substring(
					imageTNPath.lastIndexOf("_") + 1, imageTNPath.length());
			File sencondImageFile = ReadImage.getFile(largepath, large, imageNum);

			if (sencondImageFile != null && sencondImageFile.length() > 0) {
				try {
					secondbmp = ReadImage.getSmallBitmap(sencondImageFile,
							key, keyType, pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If either page decoded, the spread is built with the missing side as null; if
			// neither did, the stub is shown.
			if (firstbmp != null || secondbmp != null) {
				bmp = ReadImage.combineBitmap(firstbmp, secondbmp, position);
			}
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_stub);
			}

		}
			
		// A new view is built for each call; convertView is not reused.
		MyImageView i = new MyImageView(context, bmp.getWidth(), bmp.getHeight());
		i.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		i.setUseHardwareAcc(MyGallery.isUseHardwareAcc);
		i.setImageBitmap(bmp);
		
		return i;
	}
}
