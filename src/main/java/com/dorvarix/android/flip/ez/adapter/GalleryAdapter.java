/*
 * Shows guide images for a Gallery, one full-size ImageView per position, using drawables found by
 * reflection on the app's drawable class. init uses count to size the array of drawables whose
 * names start with android_userguide_, then fills it with their resource ids. getView keeps
 * decoded bitmaps in a static map of soft references shared by all instances. On each call it
 * recycles every cached bitmap outside the current position and its two neighbours, and it decodes
 * only on a cache miss.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {
	/**
	 * Sets the cache map's initial capacity and the highest key the eviction loop scans,
	 * exclusive.
	 */
	private static int SOFT_CACHE_IMAGE = 300;
	private int[] guideImageIds;
	private Context context;
	/**
	 * Static, so bitmaps cached by one adapter are seen, and recycled, by any other instance.
	 */
	public static HashMap<Integer, SoftReference<Bitmap>> verticalImageCache = new HashMap<Integer, SoftReference<Bitmap>>(SOFT_CACHE_IMAGE, 0.75f);
	public static int position1=0;
	
	public int position2;

	public GalleryAdapter() {
	}

	public GalleryAdapter(Context c) {

		// init reads only the drawable class, so it can run before context is set.
		init();
		  context = c;
	}

	public int getCount() {
		
		// The number of guide drawables that init found.
		return guideImageIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		 opts.inPreferredConfig =Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inDither = false;
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
		SoftReference<Bitmap> softReference = null;
		// release cached bitmaps that are not next to the current position
		for(int i=0;i<position-1;i++){
			 softReference=GalleryAdapter.verticalImageCache.get(i);
             if (softReference != null) {
             	bmp = softReference.get();
                    if (bmp != null) {
                    	GalleryAdapter.verticalImageCache.remove(i);
                    	bmp.recycle();
                    	bmp = null;
                    }
             }
		}
		
		for(int i=position+2;i<SOFT_CACHE_IMAGE;i++){
			 softReference=GalleryAdapter.verticalImageCache.get(i);
             if (softReference != null) {
             	bmp = softReference.get();
                    if (bmp != null) {
                    	GalleryAdapter.verticalImageCache.remove(i);
                    	bmp.recycle();
                    	bmp = null;
                    }
             }
		}
		 softReference = GalleryAdapter.verticalImageCache.containsKey(position) ? GalleryAdapter.verticalImageCache.get(position) : null;
        // A cached bitmap is reused only while its soft reference has not been cleared.
        if (softReference != null) {
            Bitmap softRef_bmp = softReference.get();
            if (softRef_bmp != null) {
                bmp = softRef_bmp;
            }
        }
        if (bmp == null){
          // On a cache miss, decodes the drawable at full size as ARGB_8888, using the options
          // above.
          bmp = BitmapFactory.decodeResource(context.getResources(),guideImageIds[position], opts);
       }
       // Stored under its position, so the next call, one step away, finds it among the neighbours
       // it keeps.
       GalleryAdapter.verticalImageCache.put(position, new  SoftReference<Bitmap>(bmp));
       // Creates a new ImageView on every call; convertView is not reused.
       ImageView i = new ImageView(context);
		 i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
       i.setImageBitmap(bmp);
		return i;
	}
	
	/**
	 * Fills guideImageIds with the resource id of each drawable field whose name starts with
	 * android_userguide_, in the order getDeclaredFields returns them, and sizes the array with
	 * count().
	 */
	private  void init(){
		// Java reflection is used to find the resource identifiers of the user
				// guide images in the "res/drawable/" folder
				Field[] fields = com.dorvarix.android.ezone.R.drawable.class.getDeclaredFields();
				
				guideImageIds = new int[count()];
				int current_position = 0;
				
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getName().startsWith(
							"android_userguide_")) {
						try {
							 // getInt reads the static field's value; for a static field the
							 // object argument is ignored.
							 guideImageIds[current_position] = fields[i]
									.getInt(com.dorvarix.android.ezone.R.drawable.class);
							current_position++;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}

					}
				}
	}
	
	/**
	 * Counts the drawable fields whose names start with android_userguide_; init uses the result
	 * as the array length.
	 */
	private  int count(){
		int number=0;
		// Java reflection is used to find the resource identifiers of the user
		// guide images in the "res/drawable/" folder
		Field[] fields = com.dorvarix.android.ezone.R.drawable.class.getDeclaredFields();
		
		 guideImageIds = new int[fields.length];
		int current_position = 0;
		
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().startsWith(
					"android_userguide_")) {
				current_position++;
			}
		}
		number=current_position;
		return number;
	}
	
}
