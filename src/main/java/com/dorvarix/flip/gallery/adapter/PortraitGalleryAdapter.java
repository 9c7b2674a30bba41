/*
 * Supplies one full-page image for each portrait page. Each page's large file is found from its
 * thumbnail name, and its bitmap is decoded through ReadImage.SoftReBitmap with the key, key type
 * and date. An AsyncTask then decodes the next page in the background. A stub image stands in when
 * decoding fails. The static portraitPosition holds the page built last, which
 * LandscapeGalleryAdapter reads to line its spreads up.
 */
package com.dorvarix.flip.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.MyImageView;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;

public class PortraitGalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] filepathTN;
	private String largepath;
	private String large;
	private String key;
	private String keyType;
	private String pubDate;
	/**
	 * Static so the landscape adapter can read it without a reference to this adapter.
	 */
	public static int portraitPosition = 0;
	public static String pageSize = null;
	

	public PortraitGalleryAdapter(Context context) {
		this.context = context;
	}
	
	public PortraitGalleryAdapter(Context context, String[] filepathTN, String largepath, String large, String key, String keyType, String pubDate, String pageSize ) {
		//empty the cache
		ReadImage.verticalImageCache.clear();
		ReadImage.horizontalImageCache.clear();
		this.context = context;
		this.filepathTN = filepathTN;
		this.largepath = largepath;
		this.large = large;
		this.key = key;
		this.keyType = keyType;
		this.pubDate = pubDate;
		PortraitGalleryAdapter.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		return filepathTN.length;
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
	public MyImageView getView(int position, View convertView, ViewGroup parent) {
		portraitPosition = position;
		String imageTNPath = null;
		String imageNum = null;
		Bitmap bmp = null;

		imageTNPath = filepathTN[position];
		// The page number is the text after the last underscore in the thumbnail path.
		imageNum = imageTNPath.substring(imageTNPath.lastIndexOf("_")+1, imageTNPath.length());
		File imageFile = ReadImage.getFile(largepath, large, imageNum);

		// Only a file that exists with non-zero length is decoded; otherwise bmp stays null and
		// the stub is used.
		if (imageFile != null && imageFile.length() > 0) {
			try {
				bmp = ReadImage.SoftReBitmap(imageFile, position, key, keyType, pubDate);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Starts a prefetch of page position+1 without waiting for it; the current page is
		// returned right away.
		new AsyncDownloadTask().execute(position);
		
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_stub);
		}
		
		MyImageView i = new MyImageView(context, bmp.getWidth(), bmp.getHeight());
		i.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));

		i.setUseHardwareAcc(MyGallery.isUseHardwareAcc);
		i.setImageBitmap(bmp);
		return i;
	}
	
	private final class AsyncDownloadTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			int position = params[0];
			// preload the next page
			if (position + 1 < filepathTN.length) {
				String nextImageTNPath = filepathTN[position + 1];
				String nextImageNum = nextImageTNPath.substring(
						nextImageTNPath.lastIndexOf("_")+1, nextImageTNPath.length());
				File nextImageFile = ReadImage.getFile(largepath, large, nextImageNum);
				if (nextImageFile != null && nextImageFile.length() > 0) {
					try {
						// The result is discarded; only the decode through SoftReBitmap for that
						// position matters.
						ReadImage.SoftReBitmap(nextImageFile, position + 1, key, keyType,
								pubDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
}
