/*
 * Loads an image from a URL into an ImageView with Universal Image Loader, in three variants:
 * plain, with one fallback drawable, or with a hash-named disk cache under the app cache directory
 * plus placeholders. Each method builds its own configuration and calls init on the process-wide
 * ImageLoader before displayImage. The library keeps its first configuration on later init calls,
 * so whichever method runs first sets the cache setup for all of them.
 */
package com.dorvarix.android.flip.ez.util;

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
	private final static String TAG = "ImageLoaderUtils";
	
	public static void displayImage(Context context,String url,ImageView imageView){
		// Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal. LIFO loads the most recently
		// requested image first. Only one size per URL is kept in memory, and disk files are named
		// by the MD5 of the URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		imageLoader.displayImage(url, imageView);
	}
    public static void displayImageWithDefalutImage(Context context,String url,ImageView imageView,int imgResId) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        // The same resource id stands in both when the URL is empty and when loading fails;
        // results are cached in memory and on disk.
        DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(imgResId) // resource or drawable
                .showImageOnFail(imgResId) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();


        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        imageLoader.displayImage(url, imageView, myOptions);
    }
	public static void displayImageWithCache(Context context,String url,ImageView imageView){
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Disk copies are downscaled to fit 480x800 and re-encoded as JPEG at quality 75 before
        // saving. Files are named by the URL's hash code, and the cap is 50 * 1024 * 1024 =
        // 52,428,800 bytes with at most 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
        .discCacheSize(50 * 1024 * 1024)
        .discCacheFileCount(100)
        .build();
 
        // EXACTLY scales the decoded image down to the view's size; with memory caching off, each
        // display reads from disk or network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheInMemory(false) 
        .cacheOnDisc(true) 
        .showImageOnLoading(com.dorvarix.android.ezone.R.drawable.ic_stub)
        .showImageForEmptyUri(com.dorvarix.android.ezone.R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_error)
        .build();
 
        imageLoader.init(config);
        imageLoader.displayImage(url, imageView, options);
    }
}
