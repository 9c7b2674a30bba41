/*
 * Base for the app's screens: onCreate registers the activity with AppManager's stack, installs a
 * process-wide crash handler, locks portrait and then calls the subclass's setContentView, and
 * onDestroy removes the activity and hides its loading layer. UpdateAsyncTask drives a load cycle:
 * onPreExecute shows the loading layer, doInBackground calls updateWithConnection or
 * updateWithoutConnection off the main thread, and onPostExecute calls setData, setLoginView and
 * updateNetworkState on the main thread before hiding the layer. Subclasses fill in those empty
 * hooks, loading data in the background hooks and touching views in setData.
 */
package com.dorvarix.android.flip.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.dorvarix.android.flip.AppManager;
import com.dorvarix.android.flip.util.LoadingLayer;

public abstract class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Holds the view from the latest LoadingLayer.show so that dialog(false) can hand the same
	 * view to LoadingLayer.hide.
	 */
	private View loadingLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The handler is process-wide, so each onCreate replaces it and it captures the most
		// recently created activity; on any uncaught exception it logs, finishes every tracked
		// activity, kills this package's background processes and exits.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "app crash");
				Log.e(TAG, e.getMessage(), e);
				AppManager.getAppManager().finishAllActivity();
				ActivityManager activityMgr = (ActivityManager) BaseActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				activityMgr.killBackgroundProcesses(BaseActivity.this.getPackageName());
				System.exit(0);
			}
		});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs only after the orientation is set, so subclasses can call findViewById as soon as
		// super.onCreate returns.
		setContentView();
		Log.d(TAG, "activityStack size :" + AppManager.getActivityStack().size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		dialog(false);
		Log.d(TAG, "activityStack size :" + AppManager.getActivityStack().size());
	}

	@Override
	protected void onResume() {
		setLoginView(this);
		super.onResume();
	}

	protected void setLoginView(Activity activity) {
	}

	protected void updateNetworkState() {
	}

	public abstract void setContentView();

	public void dialog(boolean isOpen) {
		if (isOpen) {
			loadingLayer = LoadingLayer.show(this);
		} else {
			LoadingLayer.hide(this, loadingLayer);
		}
	}

	public void updateWithConnection(boolean isBackToLogin) {
	}

	public void updateWithoutConnection(boolean isBackToLogin) {
	}

	public void setData() {
	}

	public class UpdateAsyncTask extends AsyncTask<Boolean, String, String> {
		private boolean needConnection = true;

		public UpdateAsyncTask() {

		}

		public UpdateAsyncTask(boolean needConnection) {
			this.needConnection = needConnection;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "Start to load data.");
			super.onPreExecute();
			dialog(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog(false);
		}

		@Override
		protected String doInBackground(Boolean... isBackToLogin) {
			try {
				Log.d(TAG, "Updating ....");
				// The flag is true only when exactly one Boolean true is passed: execute() and
				// execute(true, true) give false, and execute(true) gives true. Exceptions are
				// logged and swallowed, so onPostExecute still runs setData.
				if (needConnection)
					updateWithConnection(isBackToLogin != null && isBackToLogin.length == 1 && isBackToLogin[0] ? true : false);
				else
					updateWithoutConnection(isBackToLogin != null && isBackToLogin.length == 1 && isBackToLogin[0] ? true : false);
			} catch (Exception e) {
				Log.e(TAG, "Update failed", e);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			Log.d(TAG, message[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "Update finish");
			setData();
			setLoginView(BaseActivity.this);
			updateNetworkState();
			dialog(false);
		}
	}
}
