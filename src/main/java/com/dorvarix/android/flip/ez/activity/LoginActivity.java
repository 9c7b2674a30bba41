/*
 * Runs a login dialog that validates the email and password, then signs in on a background thread.
 * On success it registers the device for push messages, saves the login details and opens
 * SubscriberActivity. formValidation fills loginId and password, and LoginTask.doInBackground
 * fills the device fields and encryptPassword. onPostExecute reads all of these to call setLogin,
 * so the order is: validate, execute the task, then post results. The same dialog also links to
 * forgot-password and subscribe pages, offers phone and email contact, and has a cancel path to
 * TryReadActivity.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.dao.GetVersionDao;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.ClearableEditText;
import com.dorvarix.android.flip.util.AlertUtils;
import com.dorvarix.android.flip.util.EncryptUtil;
import com.dorvarix.android.flip.util.LoadingLayer;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.SystemUtils;

import java.io.IOException;

public class LoginActivity extends Activity {

	private ClearableEditText loginNameEditText;
	private ClearableEditText passwordEditText;
	/**
	 * Written only by formValidation, which must return true before LoginTask is started, so the
	 * task always sees the values from the latest valid submit.
	 */
	private String loginId;
	private String password;
	/**
	 * If EncryptUtil throws, the exception is only printed. Whatever this field already holds
	 * (null on a first attempt) is then sent to getBooks and, on success, stored by setLogin.
	 */
	private String encryptPassword;
	private String clientIp;
	private String appId;
	private String appVersion;
	private String deviceUuid;
	private String osVersion;
	private String deviceModel;
	private String screenHeight;
	private String screenWidth;
	private AppContent appContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_dialog);

		// A clickable root consumes taps inside the dialog, so they never reach onTouchEvent,
		// which would close the screen.
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.main_view);
		mainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//do nothing
			}

		});
		loginNameEditText = (ClearableEditText) findViewById(R.id.login_enter_email);
		passwordEditText = (ClearableEditText) findViewById(R.id.login_enter_password);

		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		loginNameEditText.setText(preferencesUtils
				.getStringProperty("login_id"));
		// TYPE_CLASS_TEXT must be ORed in because a variation flag alone carries no input class;
		// together they mask the password.
		passwordEditText
				.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);

		ImageView dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		TextView forgetPassword = (TextView) findViewById(R.id.forget_password);
		forgetPassword.setText(Html.fromHtml(getResources().getString(
				R.string.forget_password)));
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getResources().getString(
						R.string.url_forget_password);
				// An empty URL resource makes the link do nothing instead of launching a VIEW
				// intent with a blank Uri.
				if (!StringUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					LoginActivity.this.startActivity(intent);
				}

			}
		});

		TextView subscribeTips = (TextView) findViewById(R.id.subscribe_tips);
		subscribeTips.setText(Html.fromHtml(getResources().getString(
				R.string.subscribe_tips)));
		subscribeTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_subscribe);
				if (!StringUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					LoginActivity.this.startActivity(intent);
				}
			}
		});

		final TextView usPhone = (TextView) findViewById(R.id.us_phone);
		usPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder tipDialog = new AlertDialog.Builder(
						LoginActivity.this);
				tipDialog.setTitle(getResources().getString(R.string.phone_alert));
				tipDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials the number shown in us_phone directly, after the yes
						// confirmation. It needs the CALL_PHONE permission at runtime.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + usPhone.getText().toString().trim()));
						startActivity(intent);
					}
				});
				tipDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				tipDialog.show();
			}
		});
		
		final TextView usEmail= (TextView) findViewById(R.id.us_email);
		usEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder tipDialog = new AlertDialog.Builder(
						LoginActivity.this);
				tipDialog.setTitle(getResources().getString(R.string.email_alert));
				
				tipDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_SENDTO with a mailto Uri limits the chooser to email apps and
						// pre-fills the address from us_email.
						Intent data=new Intent(Intent.ACTION_SENDTO); 
						data.setData(Uri.parse("mailto:"+usEmail.getText().toString().trim()));
						startActivity(data); 
					}
				});
				tipDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				tipDialog.show();
			}
		});

		ImageButton cancel = (ImageButton) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the login dialog and opens TryReadActivity with menuHeader set to
				// false.
				finish();
				Intent intent = new Intent(LoginActivity.this,
						TryReadActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				intent.putExtra("menuHeader", false);
				startActivity(intent);
			}
		});

		ImageButton ok = (ImageButton) findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check runs before validation. The empty OK listener only lets the
				// alert close.
				if (!NetworkStateUtils.isInternetConnected(LoginActivity.this)) {
					AlertDialog.Builder noNetworkDialog = new AlertDialog.Builder(
							LoginActivity.this);
					noNetworkDialog.setMessage(getResources().getString(R.string.no_network_title));
					noNetworkDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					noNetworkDialog.create().show();
				} else if (formValidation()) {
					PreferencesUtils preferencesUtils = PreferencesUtils
							.getInstance(LoginActivity.this);

					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(LoginActivity.this);
					googleAnalyticsManager
						.trackEvent(
								getResources().getString(R.string.login),
								getResources().getString(R.string.login_button),
								null, preferencesUtils
										.getStringProperty("identity"));

					// A new task is created on each submit because an AsyncTask instance can be
					// executed only once.
					new LoginTask().execute();
				}
			}
		});
	}

	/**
	 * Checks the email first and then the password, and shows an alert only for the first empty
	 * field. For example, email "a@b" with an empty password sets loginId, shows the fill-password
	 * alert and returns false. Only when both fields are non-empty does it return true with both
	 * fields set.
	 */
	private boolean formValidation() {
		boolean valid = false;

		if (StringUtils.isEmpty(loginNameEditText.getText().toString())) {
			AlertUtils.showAlertBox(this, getResources().getString(R.string.loginpage_fill_email));
		} else {
			loginId = loginNameEditText.getText().toString();
			if (StringUtils.isEmpty(passwordEditText.getText().toString())) {
				AlertUtils.showAlertBox(this, getResources().getString(R.string.loginpage_fill_password));
			} else {
				password = passwordEditText.getText().toString();
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Closes the dialog on touches that no view consumes, such as those outside the clickable
	 * main_view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * The task returns the server error text. A null or empty result means success, and
	 * onPostExecute branches on that.
	 */
	private class LoginTask extends AsyncTask<Void, Void, String> {

		View loadingLayer;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the network work. The layer is hidden at the end of
			// onPostExecute on both the success and the error path.
			loadingLayer = LoadingLayer.show(LoginActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			AppDao appDao = AppDao.getInstance(LoginActivity.this);
			// The device fields are filled here on the worker thread and read later in
			// onPostExecute for setLogin.
			clientIp = getResources().getString(R.string.clientIp);
			appId = "flip-ez-android";
			appVersion = SystemUtils.getVersionName(LoginActivity.this);
			deviceUuid = SystemUtils.getUUID(LoginActivity.this);
			osVersion = "android" + "_" + Build.VERSION.RELEASE;
			deviceModel = Build.MODEL;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Converted to strings by concatenation, so a height of 1920 pixels becomes "1920".
			screenHeight = dm.heightPixels + "";
			screenWidth = dm.widthPixels + "";

			try {
				encryptPassword = EncryptUtil.getEncryptContent(password);
			} catch (Exception e) {
				e.printStackTrace();
			}

			appContent = appDao.getBooks(loginId, encryptPassword, clientIp,
					appId, appVersion, deviceUuid, osVersion, deviceModel,
					screenHeight, screenWidth);
			// A non-empty error returns early and skips device registration.
			if (appContent.getError() != null && !"".equals(appContent.getError())) {
				return appContent.getError();
			} else {

				// On success, the user id from the profile item and the GCM id are sent to
				// pushDevice before returning.
				String userId = appContent.getProfileItem().getUserId();
				GetVersionDao getVersionDao = GetVersionDao.getInstance(LoginActivity.this);
				String deviceId = getGcmDeviceId();
				getVersionDao.pushDevice(userId, deviceId, appId);
			}
			// On this path the error is null or empty, so onPostExecute takes the success branch.
			return appContent.getError();
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null && !("".equals(error))) {
				AlertUtils.showAlertBox(LoginActivity.this, error);
			} else {
				Log.i("test", "login success");
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				PreferencesUtils preferencesUtils = PreferencesUtils
						.getInstance(LoginActivity.this);
				// Saves the encrypted password, not the plain one typed in.
				preferencesUtils.setLogin(loginId, encryptPassword, clientIp, appId,
						appVersion, deviceUuid, osVersion, deviceModel, screenHeight,
						screenWidth);
				Intent intent = new Intent(LoginActivity.this, SubscriberActivity.class);
				startActivity(intent);
				// Finishing after starting SubscriberActivity keeps the login dialog off the back
				// stack.
				finish();
			}

			// Still runs after finish() on the success path, because finish only schedules
			// teardown.
			if (loadingLayer != null) {
				LoadingLayer.hide(LoginActivity.this, loadingLayer);
				loadingLayer = null;
			}
		}
	}

	/**
	 * Returns the id cached in preferences when one is present. Otherwise it calls gcm.register, a
	 * blocking network call that is only run from doInBackground here, and caches the result when
	 * it is non-empty. If registration throws IOException, it returns null and nothing is cached,
	 * so the next login tries again.
	 */
	private String getGcmDeviceId() {
		String deviceId = null;
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(LoginActivity.this);
		PreferencesUtils preferencesUtils = PreferencesUtils
				.getInstance(LoginActivity.this);
		String oldId = preferencesUtils.getDeviceId();
		if (StringUtils.isEmpty(oldId)) {
			String regid = null;
			try {
				regid = gcm.register(getResources().getString(
						R.string.gcm_project_id));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!StringUtils.isEmpty(regid)) {
				preferencesUtils.setDeviceId(regid);
			}

			deviceId = regid;
		} else {
			deviceId = oldId;
		}

		return deviceId;
	}

}
