/*
 * Splash screen that picks the next activity after a 2000 ms delay. When online, VersionUpdateask
 * fetches version info in the background. A forced update then shows a dialog. Otherwise a first
 * run goes to StartupMenuActivity, and later runs go to SubscriberActivity when logged in or
 * MainActivity when not. Every delayed jump is posted on mHandler, which onDestroy empties.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.dao.GetVersionDao;
import com.dorvarix.android.flip.ez.model.VersionContent;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.util.SystemUtils;

public class StartupScreenActivity extends Activity{

	/**
	 * Shared by every delayed jump so onDestroy can cancel them all with one call; created with
	 * the activity on the main thread, so its runnables start activities on that thread.
	 */
	private Handler mHandler =new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		boolean isConnected = NetworkStateUtils.isInternetConnected(this);
		if (isConnected) {
			// Online launches put off the choice of next screen until the version check returns.
			new VersionUpdateask().execute();
		} else {
			// offline case
			if (LoginUtils.isLogin(this)) {
				// Offline launches skip the version check and the first-run test, and choose only
				// by login state after the same 2000 ms delay.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(StartupScreenActivity.this,
								SubscriberActivity.class);
						startActivity(intent);
						finish();
					}
				}, 2000L);
			} else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(StartupScreenActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}

				}, 2000L);
			}
		}
	}

	private class VersionUpdateask extends AsyncTask<Void, Void, VersionContent> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected VersionContent doInBackground(Void... params) {
			String appId = "flip-ez-android";

			GetVersionDao getVersionDao = GetVersionDao.getInstance(StartupScreenActivity.this);
			// The installed version name from SystemUtils goes with the fixed app id, and
			// onPostExecute acts on the result back on the main thread.
			VersionContent versionContent = getVersionDao.getVersion(appId,
					SystemUtils.getVersionName(StartupScreenActivity.this));

			return versionContent;
		}

		@Override
		protected void onPostExecute(VersionContent versionContent) {

			// Only a force flag equal to "true", in any letter case, blocks startup; any other
			// value, null included, falls through to the normal flow.
			if ("true".equalsIgnoreCase(versionContent.getForceUdpate())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(StartupScreenActivity.this);
	            builder.setMessage(versionContent.getMessage());
	            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                	// OK only finishes the splash and starts no next screen, so startup stops
	                	// here.
	                	finish();
	                }
	            });         
	            AlertDialog alert = builder.create();
	            alert.show();
			}else{
          //check if it is firstInit
	        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(StartupScreenActivity.this);
	        Boolean isFirstInit = preferencesUtils.getFirstInit();
	        // A first run wipes stored bookmarks and last-viewed records, then goes to
	        // StartupMenuActivity, which itself opens MainActivity while the same flag is still
	        // true.
	        if(isFirstInit){
	        BookMarksDao bookMarksDao = BookMarksDao.getInstance(StartupScreenActivity.this);
	        bookMarksDao.clearBookMarks();
	        BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(StartupScreenActivity.this);
	        bookLastViewDao.clearBookLastView();
	        
	        mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(StartupScreenActivity.this,StartupMenuActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000L);
	        }else{
	        	if (LoginUtils.isLogin(StartupScreenActivity.this)) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(StartupScreenActivity.this,
									SubscriberActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000L);
				} else {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(StartupScreenActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}

					}, 2000L);
				}
	        }
	        }
		}
	}

	@Override
	protected void onDestroy() {
		// A splash left during its delay opens no next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
