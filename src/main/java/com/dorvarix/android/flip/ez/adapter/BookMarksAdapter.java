/*
 * Backs a bookmark list. Each row shows a bookmark's issue, code and one-based page number, plus a
 * thumbnail that ReadImage decrypts from the bookmark's file. A shared showDelButton flag decides,
 * on each bind, whether a row offers its read button or its delete button. Delete removes the
 * bookmark from the in-memory list and from BookMarksDao, then refreshes the list. The read button
 * and a thumbnail tap both log an analytics event and start GalleryActivity, passing the
 * bookmark's fields as extras.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.activity.GalleryActivity;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;
import java.util.List;

/**
 * Lists bookmarks with a thumbnail, a read button and a delete button. toggleDelButton switches
 * every row between the two buttons.
 */
public class BookMarksAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller: the constructor keeps this reference, deletes remove from this same
	 * list, and getCount, getItem and getView index into it directly.
	 */
	private List<BookMarks> marksLists;
	/**
	 * Starts false in the constructor and is read on every getView, so a toggle reaches a row only
	 * when that row is bound again.
	 */
	private Boolean showDelButton;
	LayoutInflater layoutInflater;

	/**
	 * Flips the mode without calling notifyDataSetChanged, so the caller must refresh the list to
	 * redraw rows already on screen.
	 */
	public void toggleDelButton() {
		// This method sets the flag whether the Delete Button is shown or not
		if (showDelButton == false) {
			showDelButton = true;
		} else {
			showDelButton = false;
		}
	}

	public BookMarksAdapter(Context context, List<BookMarks> marksLists) {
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
		// Row ids are list positions, so a row's id changes when an earlier bookmark is deleted.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row keeps its holder in its tag, so findViewById runs only once per inflated
		// row.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.item_bookmarks_layout,
					null);
			holder.bookMarks_issue = (TextView) convertView
					.findViewById(R.id.marks_issue);
			holder.bookMarks_code = (TextView) convertView
					.findViewById(R.id.marks_code);
			holder.bookMarks_page = (TextView) convertView
					.findViewById(R.id.marks_page);
			holder.bookMarks_image = (ImageView) convertView
					.findViewById(R.id.marks_imageview);

			holder.bookmarks_read = (Button) convertView
					.findViewById(R.id.bookmarks_read);
			holder.bookmarks_delete = (Button) convertView
					.findViewById(R.id.bookmarks_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BookMarks bookMarks;

		bookMarks = marksLists.get(position);

		if (bookMarks != null) {

			// marksPosition is zero-based and the label shows it one-based, so a marksPosition of
			// 2 appears as 第3頁.
			int index = bookMarks.getMarksPosition() + 1;

			File imageTNPath = new File(bookMarks.getImageTNPath());

			holder.bookMarks_issue.setText("第" + bookMarks.getIssue() + "期");
			holder.bookMarks_code.setText("BK " + bookMarks.getCode());
			holder.bookMarks_page.setText("第" + index + "頁");
			// File.length is 0 for a missing or empty file. Such a row, like one whose thumbnail
			// cannot be read, shows the stub, as a new row does.
			holder.bookMarks_image.setImageResource(R.drawable.ic_stub);
			if (imageTNPath.length() > 0) {

				byte[] bitmapArray = null;
				// Any exception leaves bitmapArray null, so the stub stays.
				try {
					// The thumbnail file is passed through ReadImage.decryption with the
					// bookmark's key and date and the fixed "ez" argument before BitmapFactory can
					// decode it.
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

				// decodeByteArray returns null for bytes it cannot decode, and the stub then stays.
				if (bmp != null) {
					holder.bookMarks_image.setImageBitmap(bmp);
				}
			}
			// Both branches set both buttons because a recycled row may still carry the other
			// mode's visibility.
			if (showDelButton) { // when the Delete Button is shown, set the
									// button of Read is invisibility
				holder.bookmarks_read.setVisibility(View.GONE);
				holder.bookmarks_delete.setVisibility(View.VISIBLE);

			} else {
				holder.bookmarks_delete.setVisibility(View.GONE);
				holder.bookmarks_read.setVisibility(View.VISIBLE);
			}
		}

		// Bound on every getView so that a recycled row's listener captures the bookmark at its
		// current position. The bookmark leaves the adapter's list before the DAO delete, and
		// notifyDataSetChanged then redraws the list without it.
		holder.bookmarks_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				marksLists.remove(bookMarks);

				BookMarksDao bookMarksDao = BookMarksDao.getInstance(context);
				bookMarksDao.deleteBookMarks(bookMarks);
				notifyDataSetChanged();
			}
		});

		holder.bookmarks_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// This is the same one-based page as the label, zero-padded to three digits for
				// the event label: 7 gives "007", 42 gives "042", and 123 stays "123".
				int index = bookMarks.getMarksPosition() + 1;

				String markPosition = null;

				if (index < 10) {
					markPosition = "00" + index;
				} else if (index < 100) {
					markPosition = "0" + index;
				} else {
					markPosition = index + "";
				}

				PreferencesUtils pre = PreferencesUtils.getInstance(context);
				GoogleAnalyticsManager google = GoogleAnalyticsManager.getInstance(context);
				// The event label has the form issue-code-page, and the stored "identity"
				// preference goes in the last argument.
				google.trackEvent(context.getResources().getString(R.string.bookmark_view),bookMarks.getIssue()+"-"+bookMarks.getCode()+"-"+markPosition , null, pre.getStringProperty("identity"));
				
				Intent intent = new Intent(context, GalleryActivity.class);
				// The extras carry isMarks set to true, the simple class name of the launching
				// context, and the bookmark's prefix, paths, date, name, code, issue, sizes, page
				// count, zero-based marksPosition and key.
				intent.putExtra("isMarks", true);
				intent.putExtra("className", context.getClass().getSimpleName());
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
				intent.putExtra("marksPosition", bookMarks.getMarksPosition());
				intent.putExtra("key", bookMarks.getKey());
				context.startActivity(intent);
			}
		});

		// A thumbnail tap repeats every step of the read button, so a change to one of these
		// listeners needs the same change in the other.
		holder.bookMarks_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				int index = bookMarks.getMarksPosition() + 1;

				String markPosition = null;

				if (index < 10) {
					markPosition = "00" + index;
				} else if (index < 100) {
					markPosition = "0" + index;
				} else {
					markPosition = index + "";
				}

				PreferencesUtils pre = PreferencesUtils.getInstance(context);
				GoogleAnalyticsManager google = GoogleAnalyticsManager.getInstance(context);
				google.trackEvent(context.getResources().getString(R.string.bookmark_view),bookMarks.getIssue()+"-"+bookMarks.getCode()+"-"+markPosition , null, pre.getStringProperty("identity"));
				
				Intent intent = new Intent(context, GalleryActivity.class);
				intent.putExtra("isMarks", true);
				intent.putExtra("className", context.getClass().getSimpleName());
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
				intent.putExtra("marksPosition", bookMarks.getMarksPosition());
				intent.putExtra("key", bookMarks.getKey());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	private final class ViewHolder {
		public TextView bookMarks_issue;
		public TextView bookMarks_code;
		public TextView bookMarks_page;
		public ImageView bookMarks_image;
		public Button bookmarks_read;
		public Button bookmarks_delete;
	}
}
