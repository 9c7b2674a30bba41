/*
 * Bookmarks screen: onCreate hides two footer icons, wires a pair of delete icons and starts
 * UpdateAsyncTask. updateWithConnection reads the bookmarks from BookMarksDao off the main thread
 * into marksLists, and setData then builds a BookMarksAdapter for the grid on the main thread. The
 * two delete icons take turns being visible, and tapping either one switches the adapter's delete
 * buttons and redraws the grid. onResume reports the screen to analytics with the stored identity.
 */
package com.dorvarix.android.flip.ez.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.adapter.BookMarksAdapter;
import com.dorvarix.android.flip.ez.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BookMarksActivity extends BaseSlidingMenuFragmentActivity {
	private BookMarksAdapter marksListAdapter;
	/**
	 * Starts empty so the list is non-null until updateWithConnection replaces it.
	 */
	private List<BookMarks> marksLists = new ArrayList<BookMarks>();
	private GridView bookMarksGridView;
	private ImageView foot_recycle;
	private ImageView foot_recycle_a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView foot_bookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		foot_bookmarks.setVisibility(View.GONE);
		ImageView footInternet = (ImageView) findViewById(R.id.foot_internet);
		footInternet.setVisibility(View.GONE);
		foot_recycle = (ImageView) findViewById(R.id.delete_ic);
		foot_recycle_a = (ImageView) findViewById(R.id.delete_ica);
		foot_recycle.setOnClickListener(new FootRecycleOnClickListener());
		foot_recycle_a.setOnClickListener(new FootRecycleAOnClickListener());
		bookMarksGridView = (GridView) findViewById(R.id.bookmarks_gridview);
		// The default constructor leaves needConnection true, so the load goes through
		// updateWithConnection.
		UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
		updateAsyncTask.execute();
	}

	@Override
	public void onResume() {
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(this);
		// Logged before super.onResume, with the bookmark title as the screen name.
		googleAnalyticsManager.trackSreen(getResources().getString(R.string.bookmark), preferencesUtils.getStringProperty("identity"));
		super.onResume();
	}

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_bookmarks);
	}

	@Override
	public void updateWithConnection(boolean isBackToLogin) {
		BookMarksDao bookMarksDao = BookMarksDao.getInstance(this);
		// Replaces the list reference instead of filling the old list, which is why setData makes
		// a new adapter.
		marksLists = bookMarksDao.getBookMarks();
	}

	@Override
	public void setData() {
		// A fresh adapter on each setData call binds it to the list just loaded.
		marksListAdapter = new BookMarksAdapter(this, marksLists);
		bookMarksGridView.setAdapter(marksListAdapter);
	}

	// click on foot Recycle_Clean
	private class FootRecycleOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Both listeners call toggleDelButton. Only the icon shown differs, so each click swaps
			// to the other icon.
			foot_recycle.setVisibility(View.GONE);
			foot_recycle_a.setVisibility(View.VISIBLE);
			marksListAdapter.toggleDelButton();
			marksListAdapter.notifyDataSetChanged();
		}
	}

	// click on foot Recycle_Clean
	private class FootRecycleAOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			foot_recycle_a.setVisibility(View.GONE);
			foot_recycle.setVisibility(View.VISIBLE);
			// Same toggle as the other listener; this one brings back the first icon.
			marksListAdapter.toggleDelButton();
			marksListAdapter.notifyDataSetChanged();
		}
	}
}
