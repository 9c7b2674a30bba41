/*
 * Displays a remote image in an ImageView through the Universal Image Loader singleton, in three
 * variants: plain, with a caller-given fallback drawable, and with disk-only caching and stub
 * drawables. Each method builds a configuration and calls init on the shared loader before
 * displayImage. The library keeps the configuration from its first init, so whichever method runs
 * first in the process sets the configuration for all later calls.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorvarix.android.flip.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtils {
	
	private static final String TAG = "ImageLoaderUtils";
	
	public static void displayImage(Context context, final String url, ImageView imageview) {			
		// Priority NORM_PRIORITY - 2 is 3. LIFO loads the most recently requested images first,
		// and MD5 names the disk cache files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)	
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.displayImage(url, imageview);
	}
	
	public static void displayImageWithDefalutImage(Context context, final String url, ImageView imageview, int defaultImage) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)	
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		
		// defaultImage is shown both for a null or empty URL and when loading fails; images are
		// cached in memory and on disk.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(defaultImage)
											.showImageOnFail(defaultImage)
											.cacheInMemory(true)
											.cacheOnDisc(true)
											.displayer(new SimpleBitmapDisplayer())
											.build();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.displayImage(url, imageview, myOptions);
	}
	
	public static void displayImageWithCache(Context context, final String url, ImageView imageview) {
		File cacheDir = StorageUtils.getCacheDirectory(context);

		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.discCacheSize(200 * 256 * 1024)
				.discCacheFileCount(100).build();
		
		// Memory caching is off, so each display reads from disk or the network; ic_stub shows
		// while loading and on failure, and ic_empty shows for an empty URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
						.imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(false) 
                        .cacheOnDisc(true)   
                        .showImageOnLoading(R.drawable.ic_stub)
            		    .showImageForEmptyUri(R.drawable.ic_empty)
            		    .showImageOnFail(R.drawable.ic_stub) 
                        .build();
		
		imageLoader.init(config); 
		imageLoader.displayImage(url, imageview, options);
	}
}
