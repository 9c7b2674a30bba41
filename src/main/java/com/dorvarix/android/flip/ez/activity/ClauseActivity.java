/*
 * Dialog-styled screen that shows a clause text as HTML and returns the user's choice. Cancel
 * returns the string "false" in the "enable" extra. Accept first checks connectivity and shows an
 * alert when offline; otherwise it runs ScheduleDownloadTask. That task registers the device with
 * ScheduleDownloadDao off the main thread, then on the main thread hides its loading layer, shows
 * a toast, stores the enable preference and returns "true". Closing with the X or tapping outside
 * the views finishes without setting a result.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.dao.ScheduleDownloadDao;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.LoadingLayer;

public class ClauseActivity extends Activity {

	EditText contentEt;

	private String appId;
	/**
	 * Written on the background thread in doInBackground.
	 */
	private String deviceId;
	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);

		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_17));
		dialogIcon.setVisibility(View.VISIBLE);

		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(this.getResources().getString(R.string.setting_clause));

		TextView explain = (TextView) findViewById(R.id.explain);
		explain.setText(Html.fromHtml(getResources().getString(R.string.clause_content)));

		LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult("false");
				finish();
			}
		});

		LinearLayout accept = (LinearLayout) findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!NetworkStateUtils.isInternetConnected(ClauseActivity.this)) {
					Builder builder = new AlertDialog.Builder(ClauseActivity.this);
					String networkTitle = getResources().getString(R.string.no_network_title);
					builder.setMessage(networkTitle);
					// The OK button has no action of its own, so the dialog just dismisses.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				} else {
					new ScheduleDownloadTask().execute();
				}
			}
		});
	}

	/**
	 * Both outcomes use RESULT_OK, so the caller must read the "enable" string, "true" or "false";
	 * finishing by any other path leaves the default RESULT_CANCELED.
	 */
	public void returnResult(String enable) {
		Intent intent = new Intent();
		intent.putExtra("enable", enable);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no child view consumed, so tapping empty space closes the
		// screen.
		finish();
		return true;
	}

	private class ScheduleDownloadTask extends AsyncTask<Void, Void, String> {
		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer = LoadingLayer.show(ClauseActivity.this);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ClauseActivity.this);
			deviceId = preferencesUtils.getDeviceId();

			final ScheduleDownloadDao scheduleDownloadDao = ScheduleDownloadDao.getInstance(ClauseActivity.this);
			// The enable value is passed as the string "true", with Constant.APPID naming the app.
			scheduleDownloadDao.scheduleDownload(deviceId, Constant.APPID, "true");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The layer is cleared after hiding so that it is hidden only once.
			if (loadingLayer != null) {
				LoadingLayer.hide(ClauseActivity.this, loadingLayer);
				loadingLayer = null;
			}
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(ClauseActivity.this, getResources().getString(R.string.success_submit), 0).show();
			// Stored as the string "true", which matches the extra returned to the caller.
			PreferencesUtils.getInstance(ClauseActivity.this).setScheduleDownloadEnable("true");
			returnResult("true");
		}
	}
}
