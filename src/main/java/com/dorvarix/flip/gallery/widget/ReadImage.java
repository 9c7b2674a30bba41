/*
 * Turns stored page image files into Android bitmaps and keeps them in four static maps of soft
 * references keyed by page index. decryption picks one of three key schemes, or reads the file
 * unchanged when no key is given, and getBitmap or getSmallBitmap decode the resulting bytes.
 * SoftReBitmap, combineBitmap and combineBitmapTN first recycle and drop cached bitmaps outside a
 * seven-index window around the requested index. They then return a live cached entry, or build a
 * new one and cache it. The combine methods join two page bitmaps side by side into one spread,
 * and getBitmapByposition reads back what combineBitmap stored.
 */
package com.dorvarix.flip.gallery.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import com.dorvarix.android.flip.util.EncryptUtil;
import com.dorvarix.umagazine.utility.encryption.CipherEncryptor;
import com.dorvarix.umagazine.utility.encryption.DES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ReadImage {
	private static float MAX_IMAGE_SIZE_FOR_OPENGL = 2 * 1024f; // 2048 number of pixels
	/**
	 * Serves both as the initial capacity of each cache map and as the exclusive upper bound of
	 * the eviction loops, so keys of 300 or more are never evicted by them.
	 */
	private static int SOFT_CACHE_IMAGE = 300;

	// Vertical 
	public static HashMap<Integer, SoftReference<Bitmap>> verticalImageCache = new HashMap<Integer, SoftReference<Bitmap>>(SOFT_CACHE_IMAGE, 0.75f);
	/**
	 * Filled only by SoftReBitmapTN, which never evicts from it.
	 */
	public static HashMap<Integer, SoftReference<Bitmap>> verticalImageCacheTN = new HashMap<Integer, SoftReference<Bitmap>>(SOFT_CACHE_IMAGE, 0.75f);
	
	// horizontal
	public static HashMap<Integer, SoftReference<Bitmap>> horizontalImageCache = new HashMap<Integer, SoftReference<Bitmap>>(SOFT_CACHE_IMAGE, 0.75f);
	/**
	 * Filled by combineBitmapTN; horizontalImageCache above is filled by combineBitmap and read by
	 * getBitmapByposition.
	 */
	public static HashMap<Integer, SoftReference<Bitmap>> horizontalImageCacheTN = new HashMap<Integer, SoftReference<Bitmap>>(SOFT_CACHE_IMAGE, 0.75f);
	private static String IET_KEY = "IET_KEY_PLACEHOLDER";
	private static String IM_KEY = "IM_KEY_PLACEHOLDER";
	private static final String MASTER_KEY_UAT="MASTER_KEY_UAT_PLACEHOLDER";
	private static final String MASTER_KEY_PROD="MASTER_KEY_PROD_PLACEHOLDER";
	/**
	 * Decodes the decrypted bytes at full resolution in ARGB_8888, four bytes per pixel;
	 * BitmapFactory returns null rather than throwing when the bytes are not a decodable image.
	 */
	public static Bitmap getBitmap(File image, String key, String keyType, String pubDate) throws Exception{
        
		// A missing or zero-length file fails here, before any key work or file reading in
		// decryption.
		if (!image.exists() || image.length() == 0) {
			throw new Exception("Image missing.");
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
		opts.inPreferredConfig = mBitmapConfig;
		opts.inPurgeable = true;
		opts.inDither = false;
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		
		byte[] fileData = decryption(image, key, keyType, pubDate);
		
		Bitmap loadImage = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, opts);
		
		return loadImage;
	}
	
	public static  Bitmap getSmallBitmap(File image, String key, String keyType, String pubDate) throws Exception{
    
		
		if (!image.exists() || image.length() == 0) {
			throw new Exception("Image missing.");
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
		opts.inPreferredConfig = mBitmapConfig;
		opts.inPurgeable = true;
		opts.inDither = false;
		// A sample size of 2 halves both dimensions, so a 1600x2400 page decodes to 800x1200, a
		// quarter of the memory of getBitmap's result.
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		byte[] fileData = decryption(image, key, keyType, pubDate);

		Bitmap loadImage = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, opts);
		return loadImage; 
	} 
	
	/**
	 * Synchronized on the class, unlike the other cache methods, so concurrent callers of this
	 * method take turns evicting from and inserting into verticalImageCache.
	 */
	public static synchronized Bitmap SoftReBitmap(File image, int next, String key, String keyType, String pubDate) throws Exception{
		int del =0;
		// Recycles and removes every live entry below next - 3; with next = 10 this clears keys 0
		// to 6. Entries whose soft reference was already cleared stay in the map.
		for(del =0;del < next - 3; del ++) {
			  SoftReference<Bitmap> sr = verticalImageCache.get(del);
			  if(sr !=null){
				 Bitmap cached = sr.get();
				 if(cached != null){
					verticalImageCache.remove(del);
					cached.recycle();
				 }
			  }
	     }

		// Clears keys from next + 4 up to 299, so with next = 10 only keys 7 to 13 survive both
		// loops.
		for(del =next+4;del < SOFT_CACHE_IMAGE; del ++) {
			  SoftReference<Bitmap> sr = verticalImageCache.get(del);
			  if(sr !=null) {
				 Bitmap cached = sr.get();
				 if(cached != null) {
					verticalImageCache.remove(del);
					cached.recycle();
				 }
			  }
	     }
		

		// A key whose soft reference the garbage collector has cleared falls through, and the
		// bitmap is decoded again, replacing the stale entry.
		if(verticalImageCache.containsKey(next)) {
			SoftReference<Bitmap> sr = verticalImageCache.get(next);
			Bitmap cached = sr.get();
			if(cached !=null){
				return cached;
			}
		}
		// Cached bitmaps are full-size decodes; getBitmap's exception for a missing file
		// propagates before the map is touched.
		Bitmap cached = getBitmap(image,key,keyType,pubDate); 

		verticalImageCache.put(next, new SoftReference<Bitmap>(cached)); 

		return cached;
	}
	
        /**
         * Caches by index with no eviction and no synchronization, so its map loses bitmaps only
         * when the garbage collector clears their soft references.
         */
        public static Bitmap SoftReBitmapTN(File image, int next, String key, String keyType, String pubDate) throws Exception {
		if(verticalImageCacheTN.containsKey(next)){
			SoftReference<Bitmap> sr = verticalImageCacheTN.get(next);
			Bitmap cached = sr.get();
			if(cached !=null){
				return cached;
			}
		}
		
		Bitmap cached = getBitmap(image,key,keyType,pubDate);
		verticalImageCacheTN.put(next, new SoftReference<Bitmap>(cached)); 

		return cached;
	}
	
	
    // horizontal

	public static Bitmap combineBitmapTN(Bitmap bitmap1, Bitmap bitmap2, int next){
		// Applies SoftReBitmap's seven-index window to horizontalImageCacheTN: with next = 10,
		// keys 0 to 6 and 14 to 299 are recycled and removed when still live.
		int del =0;
		for(del =0;del < next - 3; del ++) {
			  SoftReference<Bitmap> sr = horizontalImageCacheTN.get(del);
			 if(sr !=null){
				 Bitmap cached = sr.get();
				 if(cached != null){
					Log.d("ReadImage", "del-----start---horizontalImageCacheTN----" + del);
			    	horizontalImageCacheTN.remove(del);
					cached.recycle();
				 }
			  }
	     }
		
		for(del =next+4;del < SOFT_CACHE_IMAGE; del ++) {
			  SoftReference<Bitmap> sr = horizontalImageCacheTN.get(del);
			 if(sr !=null){
				 Bitmap cached = sr.get();
				 if(cached != null){
					Log.d("ReadImage", "del-----end---horizontalImageCacheTN----" + del);
					horizontalImageCacheTN.remove(del);
					cached.recycle();
				 }
			  }
	     }
		

		// On a cache hit, bitmap1 and bitmap2 are returned untouched; they are recycled only on
		// the paths below that build a new spread.
		if(horizontalImageCacheTN.containsKey(next)) {
			SoftReference<Bitmap> sr = horizontalImageCacheTN.get(next);
			Bitmap cached = sr.get();
			if(cached !=null){
				return cached;
			}
		}
		
		Bitmap combined = null;

	       
        // Nothing is cached in this case, so a later call with the same index tries to combine
        // again.
        if (bitmap1 == null && bitmap2 == null) {
        	// nothing decoded: the caller shows its stub
        	return null;
        } else if (bitmap1 == null) {
            int width = bitmap2.getWidth() ;
            int height = bitmap2.getHeight();
            // A lone right-hand page gets a canvas twice its width and is drawn at x = 0; for an
            // 800x1200 bitmap2 the spread is 1600x1200 and its right half stays transparent.
            combined = Bitmap.createBitmap((width+width), height,
                    Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(combined);
    		canvas.drawBitmap(bitmap2, 0, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
        } else if (bitmap2 == null) {
            int width = bitmap1.getWidth() ;
            int height = bitmap1.getHeight();
            combined = Bitmap.createBitmap((width+width), height,
                    Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(combined);
    		// A lone left-hand page is drawn at x = width, filling the right half and leaving the
    		// left half transparent.
    		canvas.drawBitmap(bitmap1, width, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
        } else {
            int width1 = bitmap1.getWidth() ;
            int height1 = bitmap1.getHeight();
        	
        	int width2 = bitmap2.getWidth() ;
            int height2 = bitmap2.getHeight();

            // Width is the sum of both pages, but height comes from bitmap1 alone; rows of bitmap2
            // below that height fall outside the canvas.
            combined = Bitmap.createBitmap((width1+width2), height1,
                    Bitmap.Config.ARGB_8888);
      		Canvas canvas = new Canvas(combined);
    		canvas.drawBitmap(bitmap1, 0, 0, null);
    		canvas.drawBitmap(bitmap2, width1, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
         }
        

		// The inputs are recycled once copied into the spread, so callers must not draw or reuse
		// bitmap1 or bitmap2 after a call that builds a new one.
		if(bitmap1!=null && !bitmap1.isRecycled()){
			bitmap1.recycle();
		}
		
		if(bitmap2!=null && !bitmap2.isRecycled()){
			bitmap2.recycle();
		}

		horizontalImageCacheTN.put(next, new SoftReference<Bitmap>(combined));

		return combined;
	}

	/**
	 * Uses the same window eviction, lookup, layout and recycling as combineBitmapTN, but on
	 * horizontalImageCache, the map that getBitmapByposition reads.
	 */
	public static Bitmap combineBitmap(Bitmap bitmap1, Bitmap bitmap2, int next){
		int del =0;
		for(del =0;del < next - 3; del ++) {
			  SoftReference<Bitmap> sr = horizontalImageCache.get(del);
			 if(sr !=null){
				 Bitmap cached = sr.get();
				 if(cached != null){
					Log.d("ReadImage", "del-----start---horizontalImageCache----" + del);
			    	horizontalImageCache.remove(del);
					cached.recycle();
				 }
			  }
	     }
		
		for(del =next+4;del < SOFT_CACHE_IMAGE; del ++) {
			  SoftReference<Bitmap> sr = horizontalImageCache.get(del);
			  if(sr !=null){
				  Bitmap cached = sr.get();
				  if(cached !=null){
					Log.d("ReadImage", "del-----end---horizontalImageCache----" + del);
					horizontalImageCache.remove(del);
					cached.recycle();
				  }
				}
	     }

		if(horizontalImageCache.containsKey(next)){
			SoftReference<Bitmap> sr = horizontalImageCache.get(next);
			Bitmap cached = sr.get();
			if(cached !=null){
				return cached;
			}
		}
		
		Bitmap combined = null;
        if (bitmap1 == null && bitmap2 == null) {
        	// nothing decoded: the caller shows its stub
        	return null;
        } else if (bitmap1 == null) {
            int width = bitmap2.getWidth() ;
            int height = bitmap2.getHeight();
            combined = Bitmap.createBitmap((width+width), height,
                    Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(combined);
    		canvas.drawBitmap(bitmap2, 0, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
        } else if (bitmap2 == null) {
            int width = bitmap1.getWidth() ;
            int height = bitmap1.getHeight();
            combined = Bitmap.createBitmap((width+width), height,
                    Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(combined);
    		canvas.drawBitmap(bitmap1, width, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
        }else{
            int width1 = bitmap1.getWidth() ;
            int height1 = bitmap1.getHeight();
        	
        	int width2 = bitmap2.getWidth() ;
            int height2 = bitmap2.getHeight();

            combined = Bitmap.createBitmap((width1+width2), height1,
                    Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(combined);
    		canvas.drawBitmap(bitmap1, 0, 0, null);
    		canvas.drawBitmap(bitmap2, width1, 0, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
    		canvas.restore();
        }


		if(bitmap1!=null && !bitmap1.isRecycled()){
			bitmap1.recycle();
		}
		
		if(bitmap2!=null && !bitmap2.isRecycled()){
			bitmap2.recycle();
		}
		
		horizontalImageCache.put(next, new SoftReference<Bitmap>(combined));

		return combined;
	}
	
	/**
	 * Returns null when combineBitmap never cached the index, when the entry was evicted, or when
	 * its soft reference was cleared.
	 */
	public static Bitmap getBitmapByposition(int position){
		Bitmap bitmap = null;
		if(horizontalImageCache.containsKey(position)){
			SoftReference<Bitmap> sr = horizontalImageCache.get(position);
			 bitmap = sr.get();
		}
		return bitmap;
	}

	/**
	 * Joins the prefix and number without a separator, so large "page" and imageNum "5" give
	 * largepath + "/page5". Returns null when external storage is not mounted, so callers must
	 * check before passing the result to getBitmap.
	 */
	public static File getFile(String largepath, String large,String imageNum) {
		File image = null;
		String name = large + imageNum;
		

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			image = new File(largepath + "/" + name);
		}
		return image;
	}

	/**
	 * convert File to byte array
	 */
	public static byte[] convertFileToByteArray(File f) throws IOException{
		byte[] byteArray = null;
		InputStream ios = null;
		ByteArrayOutputStream ous = null;
		try {
			// Copies the file in 4096-byte chunks until read returns -1, so the whole file ends up
			// in the output buffer.
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(f);
			int read = 0;
			while((read = ios.read(buffer)) != -1)
				ous.write(buffer, 0, read); 
		} finally {
			if(ous !=null){
				try {
					ous.close();
				} catch(IOException e) {}
			}
			if(ios !=null){
				try {
					ios.close();
				} catch(IOException e) {}
			}
		}
		// Reading the buffer after close works because closing a ByteArrayOutputStream leaves its
		// contents intact. If opening or reading throws, the finally block still closes what was
		// opened and the exception propagates.
		byteArray = ous.toByteArray();
		return byteArray;
	}

	
	/**
	 * keyType "iet" or "im" selects an EncryptUtil scheme, any other keyType the CipherEncryptor
	 * AES path, and a null key means the file is read as stored.
	 */
	public static byte[] decryption(File image, String key, String keyType, String pubDate) throws Exception {
	    byte[] fileData;
	    if (key != null) {
    		if ("iet".equals(keyType)) {
    			    String iet_decrypt_key_obj = null;
    			    try {
    			    	// The per-file key is itself decrypted with the MD5 of a fixed secret
    			    	// joined to pubDate, so a key string works only with its matching
    			    	// publication date. If that step throws, the trace is printed and null is
    			    	// passed on to decodeFile.
    			    	iet_decrypt_key_obj = EncryptUtil.decrypt(key, EncryptUtil.MD5(IET_KEY + pubDate));
    			    } catch (Exception e) {                                              
    			    	e.printStackTrace();
    			    }
    			    fileData = EncryptUtil.decodeFile(convertFileToByteArray(image), iet_decrypt_key_obj);
    		    } else if ("im".equals(keyType)) {
    		    		String im_decrypt_key_obj = null;
    		    		try {
    		    			im_decrypt_key_obj = EncryptUtil.decrypt(key, EncryptUtil.MD5(IM_KEY + pubDate));
    		    		} catch (Exception e) {
    		    			e.printStackTrace();
		    	    }
    		    		fileData = EncryptUtil.decodeFile(convertFileToByteArray(image), im_decrypt_key_obj);
    		     } else {
					// Any keyType other than "iet" or "im", including null, ends here; the
					// supplied key is first unwrapped with DES under the production master key.
					key = DES.decrypt(key,MASTER_KEY_PROD); 
					
					// CipherEncryptor is configured through static setters, so these three calls
					// must precede decryptbyte on every pass.
					CipherEncryptor.setAlgorithm("AES");
					CipherEncryptor.setMode("ECB");
					CipherEncryptor.setPadding("PKCS7Padding");
					String name =image.getPath();
					// The id is the path after the last slash, so "/sdcard/mag/p12" gives "p12";
					// it is passed to decryptbyte along with the file.
					String id = name.substring(name.lastIndexOf("/")+1, name.length());
					
					fileData = CipherEncryptor.decryptbyte(key, image, id);
    		    }
    	    } else {
    		    // Without a key the bytes are read as stored: the array is sized from available()
    		    // and filled by a single read call.
    		    FileInputStream fip = new FileInputStream(image);  
			    int len = fip.available();  
			    fileData = new byte[len];  
			    fip.read(fileData);  
			    fip.close();
             }
	     return fileData;
	}
}
