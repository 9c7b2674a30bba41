/*
 * Backs a bookmark list used to pick or delete bookmarks. Each row shows issue, code, one-based
 * page number and a thumbnail decrypted through ReadImage, and a delete label appears only while
 * the shared showDelButton flag is on. Deleting removes the bookmark from the in-memory list and
 * from BookMarksDao, then refreshes the list. A thumbnail tap starts no activity: it puts the
 * bookmark's fields in an intent, sets that intent as the hosting Activity's result with RESULT_OK
 * and finishes that Activity, so the context passed in must be an Activity.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.activity.GalleryActivity;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;
import java.util.List;

public class EditBookMarksAdapter extends BaseAdapter {

	private Context context;
	private List<BookMarks> marksLists;
	private Boolean showDelButton;
	LayoutInflater layoutInflater;

	/**
	 * Only flips the mode; rows already on screen change after the caller refreshes the list.
	 */
	public void toggleDelButton() {
		// This method sets the flag whether the Delete Button is shown or not
		if (showDelButton == false) {
			showDelButton = true;
		} else {
			showDelButton = false;
		}
	}

	public EditBookMarksAdapter(Context context, List<BookMarks> marksLists) {
		this.context = context;
		this.marksLists = marksLists;
		showDelButton = false;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return marksLists.size();
	}

	public Object getItem(int position) {
		return marksLists.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier row is deleted.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row reuses the holder kept in its tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.item_editbookmarks_layout, null);
			holder.bookMarks_issue = (TextView) convertView
					.findViewById(R.id.marks_issue);
			holder.bookMarks_page = (TextView) convertView
					.findViewById(R.id.marks_page);
			holder.bookMarks_code = (TextView) convertView
					.findViewById(R.id.marks_code);
			holder.marks_delete = (TextView) convertView
					.findViewById(R.id.marks_delete);
			holder.bookMarks_image = (ImageView) convertView
					.findViewById(R.id.marks_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BookMarks bookMarks;
		bookMarks = marksLists.get(position);

		if (bookMarks != null) {

			// Zero-based marksPosition is shown one-based, so 0 appears as 第1頁.
			int index = bookMarks.getMarksPosition() + 1;

			File imageTNPath = new File(bookMarks.getImageTNPath());

			holder.bookMarks_issue.setText("第" + bookMarks.getIssue() + "期");
			holder.bookMarks_code.setText("BK " + bookMarks.getCode());
			holder.bookMarks_page.setText("第" + index + "頁");
			// A missing or empty file, like one that cannot be read, shows the stub, as a new row
			// does.
			holder.bookMarks_image.setImageResource(R.drawable.ic_stub);
			if (imageTNPath.length() > 0) {

				byte[] bitmapArray = null;
				try {
					// Any exception leaves bitmapArray null, and the stub stays.
					bitmapArray = ReadImage.decryption(imageTNPath,
							bookMarks.getKey(), "ez", bookMarks.getDate());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Bitmap bmp = null;
				if (bitmapArray != null) {
					bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
							bitmapArray.length, null);
				}

				if (bmp != null) {
					holder.bookMarks_image.setImageBitmap(bmp);
				}
			}

			// The delete label is set in both branches because a recycled row may still show the
			// other mode's state.
			if (showDelButton) { // the delete button is only visible in
									// delete mode
				holder.marks_delete.setVisibility(View.VISIBLE);
			} else {
				holder.marks_delete.setVisibility(View.GONE);
			}

			// Re-bound on every bind so the listener captures the bookmark now at this position.
			// The list removal comes before the DAO delete and the refresh.
			holder.marks_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					marksLists.remove(bookMarks);

					BookMarksDao bookMarksDao = BookMarksDao
							.getInstance(context);
					bookMarksDao.deleteBookMarks(bookMarks);
					notifyDataSetChanged();
				}
			});

			holder.bookMarks_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The extras match those BookMarksAdapter sends to GalleryActivity, with
					// isMarks set to true and className set to the simple name of the hosting
					// Activity's class. The intent is returned to the caller as the Activity's
					// result instead of being started.
					Intent intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("isMarks", true);
					intent.putExtra("className", context.getClass()
							.getSimpleName());
					intent.putExtra("prefix", bookMarks.getPrefix());
					intent.putExtra("largepath", bookMarks.getLargepath());
					intent.putExtra("smallpath", bookMarks.getSmallpath());
					intent.putExtra("date", bookMarks.getDate());
					intent.putExtra("name", bookMarks.getName());
					intent.putExtra("code", bookMarks.getCode());
					intent.putExtra("issue", bookMarks.getIssue());
					intent.putExtra("large", bookMarks.getLarge());
					intent.putExtra("small", bookMarks.getSmall());
					intent.putExtra("totalPages", bookMarks.getTotalPages());
					intent.putExtra("marksPosition",
							bookMarks.getMarksPosition());
					intent.putExtra("key", bookMarks.getKey());

					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds one row's views and is kept as that row's tag.
	 */
	private final class ViewHolder {
		public TextView bookMarks_issue;
		public TextView bookMarks_code;
		public TextView bookMarks_page;
		public ImageView bookMarks_image;
		public TextView marks_delete;
	}
}
