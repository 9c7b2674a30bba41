/*
 * Shows the stored bookmarks for editing on a full-screen page, where one header label turns the
 * list's delete buttons on and off. onCreate reads three intent extras, then initView loads the
 * bookmarks from BookMarksDao into an EditBookMarksAdapter. The header toggle works through that
 * adapter so its rows redraw. Touches that no view consumes finish the activity.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.adapter.EditBookMarksAdapter;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookMarks;

import java.util.List;

/**
 * 编辑书签
 * 
 *
 */
public class EditBookMarksActivity extends Activity implements View.OnClickListener {

	private TextView bookMarksEdit;
	private List<BookMarks> bookMarksList;
	private EditBookMarksAdapter mAdapter;
	private String date;
	private String code;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editbookmarks);

		// Applied after the layout is set, so the window drops the status bar while this screen is
		// shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		// getStringExtra returns null for any extra the caller did not put in the intent.
		date = getIntent().getStringExtra("date");
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");

		initView();
	}

	private void initView() {
		BookMarksDao bookMarksDao = BookMarksDao.getInstance(EditBookMarksActivity.this);
		bookMarksList = bookMarksDao.getBookMarks();
		bookMarksEdit = (TextView) findViewById(R.id.book_marks_edit);
		bookMarksEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label flips between the edit and complete strings, and both branches then
				// fall through to the adapter calls below.
				if (bookMarksEdit.getText().equals(getResources().getString(R.string.book_marks_complete))) {
					bookMarksEdit.setText(getResources().getString(R.string.book_marks_edit));
				} else {
					bookMarksEdit.setText(getResources().getString(R.string.book_marks_complete));
				}
				// The adapter state is toggled first and then the list is notified, so the rebuilt
				// rows already see the new delete-button state.
				mAdapter.toggleDelButton();
				mAdapter.notifyDataSetChanged();
			}
		});
		ListView editBookmarksList = (ListView) findViewById(R.id.edit_bookmarks_list);
		// mAdapter is assigned after the click listener is attached. This is fine because the
		// listener can only fire once onCreate has returned.
		mAdapter = new EditBookMarksAdapter(EditBookMarksActivity.this, bookMarksList);
		editBookmarksList.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
	}
	
	// 捕捉触摸事件
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				this.finish(); // 单击空白时退出EditBookMarksActivity
				return true;
			}
}
