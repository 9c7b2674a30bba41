/*
 * Displays images in ImageViews through the shared Universal Image Loader singleton. Each of the
 * three methods builds its own configuration, passes it to init on the singleton and then starts
 * an asynchronous display of the URI; they differ in caching and in the placeholder shown for an
 * empty or failed URI.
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

public class BigImageLoaderUtils {
	private static final String TAG = "BigImageLoaderUtils";
	
		public static void displayImage(Context context, String uri, ImageView imageview) {
	    	// Loader threads run at NORM_PRIORITY - 2, which is 3, the queue is last-in-first-out
	    	// so the newest request loads first, disk cache files are named by an MD5 hash, and
	    	// only one size of each image is kept in memory.
	    	ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
	        .threadPriority(Thread.NORM_PRIORITY - 2)		
	        .denyCacheImageMultipleSizesInMemory()	
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .writeDebugLogs()
	        .build();
	        // Initialize ImageLoader with configuration.
	       
	        ImageLoader imageLoader=ImageLoader.getInstance();
	        imageLoader.init(imageLoaderConfiguration);
	        // No display options are passed, so the loader's defaults decide caching and
	        // placeholders.
	        imageLoader.displayImage(uri, imageview);
	       
	         
}
		public static void displayImageWithDefalutImage(Context context, String uri, ImageView imageview, int defaultImage) {
			  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .threadPriority(Thread.NORM_PRIORITY - 2)		
		        .denyCacheImageMultipleSizesInMemory()	
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .writeDebugLogs() // Remove for release app
		        .build();

			
		    // The same defaultImage is shown for an empty URI and for a failed load, and the image
		    // is cached both in memory and on disk.
		    DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(defaultImage)	//设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultImage)
					.cacheInMemory(true) 
					.cacheOnDisc(true)
					.displayer(new SimpleBitmapDisplayer()) //还包括FadeInBitmapDisplayer.class,RoundedBitmapDisplayer.class
					.build();
			 
			 ImageLoader imageLoader=ImageLoader.getInstance();
			   imageLoader.init(config);
			   imageLoader.displayImage(uri, imageview,myOptions);
   }	
		public static void displayImageWithCache(Context context, String uri, ImageView imageview) {
			 File cacheDir =  StorageUtils.getCacheDirectory(context);

			        // 使用ImageLoader 初始化参数
			        ImageLoader imageLoader = ImageLoader.getInstance();
			        // Unlike the other two methods, this configuration sets no thread priority or
			        // queue order and adds a disk cache of its own; 50 * 1024 * 1024 is 52,428,800
			        // bytes.
			        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			                // 跟App使用同一个磁盘缓存路径
			                .discCache(new UnlimitedDiscCache(cacheDir))
			                // 磁盘缓存文件名称
			                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			                // 磁盘缓存只保存480*800的jpg的图片
			                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
			                // 设置磁盘缓存的大小50mb
			                .discCacheSize(50 * 1024 * 1024)
			                // 设置磁盘缓存文件的数量最多是100
			                .discCacheFileCount(100).build();

			        // 改变options 加载逻辑 -- 进行缓存逻辑
			        DisplayImageOptions options = new DisplayImageOptions.Builder()
			                .imageScaleType(ImageScaleType.EXACTLY)// 设置图片缩放方式
			                                                       // cacheInMemory ＋
			                                                       // imageScaleType按照比例保持图片不变形
			                .cacheInMemory(false)// 是否在内存中缓存
			                .cacheOnDisc(true)// 是否在磁盘进行缓存
			                .showImageForEmptyUri(R.drawable.ic_empty)// 设置图片为空或是null的进行图片显示
			                .showImageOnFail(R.drawable.ic_stub).build();

			        // With cacheInMemory(false), repeated displays of the same URI are served from
			        // the disk cache rather than from memory.
			        imageLoader.init(config);
			        imageLoader.displayImage(uri, imageview, options);

		}
	 
}
