/*
 * Confirmation screen for clearing all downloaded content. onCreate shows the size of the folder
 * at the stored root path. The OK button records an analytics event, clears bookmarks and
 * last-view history, and deletes the folder's files. It then calls cancelDownload on every image
 * download service held by EzApp and opens SubscriberActivity when logged in, or MainActivity
 * otherwise. Each step runs even if file deletion fails, because that IOException is caught.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ClearFileActivity extends Activity {

	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_file_dialog);

		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_04));
		dialogIcon.setVisibility(View.VISIBLE);

		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(this.getResources().getString(R.string.setting_clear_all_downloads));

		TextView clearTab1 = (TextView) findViewById(R.id.clear_tab1);
		TextView clearTab2 = (TextView) findViewById(R.id.clear_tab2);
		clearTab2.setText(Html.fromHtml(getResources().getString(R.string.setting_clear_tab2)));

		// The cast requires EzApp to be the manifest's application class, or it throws
		// ClassCastException; the variable is final so the click listener can use it.
		final EzApp ezApp = (EzApp) getApplicationContext();
		// Shown as the size when reading or formatting the folder size throws.
		String folderSize = "0";
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);

		try {
			folderSize = FileUtils.formatFileSize(FileUtils.getDirSize(new File(preferencesUtils.getRootpath())));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The tab text is the label, then a space, then the formatted size; when the size lookup
		// failed, it is the label followed by "0".
		clearTab1.setText(Html.fromHtml(getResources().getString(R.string.setting_clear_tab1) + " " + folderSize));

		// Despite its name, this view is the dismiss button: it only finishes and leaves the data
		// untouched.
		LinearLayout cancel = (LinearLayout) findViewById(R.id.setting_delete);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout ok = (LinearLayout) findViewById(R.id.setting_send);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ClearFileActivity.this);

				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(ClearFileActivity.this);
				// Recorded before anything is removed, with the stored identity preference.
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting),
						getResources().getString(R.string.setting_clear_all_content), getResources().getString(R.string.clearwithoutblank),
						preferencesUtils.getStringProperty("identity"));

				// bookmark flush
				BookMarksDao bookMarksDao = BookMarksDao.getInstance(ClearFileActivity.this);
				bookMarksDao.clearBookMarks();

				// read history flush
				BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(ClearFileActivity.this);
				bookLastViewDao.clearBookLastView();

				// file delete
				try {
					// An IOException here is only printed, so by then the databases are already
					// cleared, and the downloads still get cancelled.
					FileUtils.deleteFolderFile(preferencesUtils.getRootpath(), true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Map<String, ImageDownloadService> largeImageDownloadServices = ezApp.getLargeImageDownloadServices();
				Map<String, ImageDownloadService> smallImageDownloadServices = ezApp.getSmallImageDownloadServices();
				// Each service is asked to cancel, but it stays in its map.
				for (ImageDownloadService largeImageDownloadService : largeImageDownloadServices.values()) {
					largeImageDownloadService.cancelDownload();
				}
				for (ImageDownloadService smallImageDownloadService : smallImageDownloadServices.values()) {
					smallImageDownloadService.cancelDownload();
				}

				// finish only marks the activity to close; this method keeps running, so the next
				// screen still starts.
				finish();
				// logged in: go to the subscriber page; not logged in: go to the main page
				if (LoginUtils.isLogin(ClearFileActivity.this)) {
					Intent intent = new Intent(ClearFileActivity.this, SubscriberActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(ClearFileActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the dialog.
		finish();
		return true;
	}
}
