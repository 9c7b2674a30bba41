/*
 * Feeds a list of page thumbnails, each labelled with its one-based page number. Views are
 * recycled through a tag-stored ViewHolder. Bitmaps are decoded by ReadImage.SoftReBitmapTN with
 * the key, key type and date. A stub image stands in when decoding fails or returns null. The full
 * constructor clears ReadImage's static thumbnail caches first.
 */
package com.dorvarix.flip.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;

public class GalleryTNAdapter extends BaseAdapter {

	/** Adapter of Thumbnail **/

	private String[] filepathTN;
	LayoutInflater layoutInflater;
	private Context myContext;
	private String key;
	private String keyType;
	private String pubDate;

	public GalleryTNAdapter(Context c) {
		myContext = c;
	}

	public GalleryTNAdapter(Context c, String[] filepathTN, String key,
			String keyType, String pubDate) {

		// Clears the static caches so bitmaps from the previous adapter are not shown for the new
		// paths.
		ReadImage.verticalImageCacheTN.clear();
		ReadImage.horizontalImageCacheTN.clear();

		this.myContext = c;
		this.filepathTN = filepathTN;

		this.key = key;
		this.keyType = keyType;
		this.pubDate = pubDate;
		layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_gallery_tn_layout, null);

			holder.galleryTNPage = (TextView) convertView
					.findViewById(R.id.gallery_tn_page);

			holder.galleryTNImage = (ImageView) convertView
					.findViewById(R.id.gallery_tn_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (filepathTN.length > 0) {

			Bitmap bmp = null;
			File file = new File(filepathTN[position]);
			try {
				// Exceptions are printed and leave bmp null, so the stub image is shown instead.
				bmp = ReadImage.SoftReBitmapTN(file, position, key, keyType,
						pubDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Position 0 is labelled "1".
			holder.galleryTNPage.setText(String.valueOf(position + 1));
			if (bmp == null) {
				holder.galleryTNImage.setImageResource(R.drawable.ic_stub);
			} else {
				holder.galleryTNImage.setImageBitmap(bmp);
			}
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView galleryTNPage;
		public ImageView galleryTNImage;
	}
}
