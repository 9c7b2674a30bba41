/*
 * Shows the scheduled-download settings dialog and lets the user turn the feature on or off,
 * keeping a switch and its label in step with the stored "ScheduleDownloadEnable" preference.
 * Turning it on goes through ClauseActivity, and onActivityResult then sets the switch from that
 * screen's reply. Turning it off runs CancelScheduleDownloadTask, which calls
 * ScheduleDownloadDao.scheduleDownload with "false" and then stores "false". The switch, its label
 * and the stored value are shared by the click handler, the task and the result callback. A touch
 * that no child view consumes closes the activity.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.dao.ScheduleDownloadDao;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.ClearableEditText;
import com.dorvarix.android.flip.util.LoadingLayer;

public class ScheduleDownloadActivity extends Activity {
	/**
	 * slipButton and enbleTv are shared state: the click handler, the cancel task and
	 * onActivityResult all set them, and each of them sets both together so the label matches the
	 * switch.
	 */
	private ToggleButton slipButton = null;
	private TextView enbleTv;
	private ImageView dialogClose;
	private ImageView dialogIcon;
	private TextView dialogName;
	private ClearableEditText contactEt, phoneEt;
	private EditText contentEt;
	private String deviceId;
	@SuppressWarnings("unused")
	private String appId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_download);

		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_17));
		dialogIcon.setVisibility(View.VISIBLE);
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		dialogName = (TextView) findViewById(R.id.dialog_name);
		// The title is built as HTML: the label in black, then the beta tag in red, with each
		// color inserted as the integer that getColor returns.
		String dialogNameTx = "<font color=" + getResources().getColor(com.dorvarix.android.flip.R.color.black) + ">"
				+ getResources().getString(R.string.setting_schedule_download) + " </font>" + "<font color="
				+ getResources().getColor(R.color.red) + ">" + getResources().getString(R.string.beta) + "</font>";
		dialogName.setText(Html.fromHtml(dialogNameTx));
		TextView view = (TextView) findViewById(R.id.wifi_notice);
		final TextView usEmail = (TextView) findViewById(R.id.sheduled_dl_email);
		usEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDownloadActivity.this);
				builder.setTitle(getResources().getString(R.string.email_alert));

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent(Intent.ACTION_SENDTO);
						data.setData(Uri.parse("mailto:" + usEmail.getText().toString().trim()));
						startActivity(data);
					}

				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				builder.show();
			}
		});
		TextView explain = (TextView) findViewById(R.id.explain);
		// The terms text is inline HTML, and its <br> tags become line and paragraph breaks once
		// passed through Html.fromHtml.
		String contentText = "使用條款︰<br>"
				+ "《e-zone》於每個星期均提供預約下載功能，下載時間將不遲於每個星期三3:00pm (香港時間)。但實際時間將因應不同情況而改變。<br><br>"
				+ "在此段時間前，請勿關掉裝置；若裝置處於休眠狀態，則不受影響。<br><br>"
				+ "預約下載服務將使用大量數據，故僅於 Wi-Fi 連線狀態下方可使用。若使用 3G 等流動數據服務，本功能將暫時停用。請確保本程式的「限制下載」功能設定為「僅限 Wi-Fi」。另外，當處於「飛航模式」時，本功能亦會暫停使用。<br><br>"
				+ "本功能正處於 beta  開發階段，若服務無法操作，或預約內容無法於承諾時間或之前成功下載，使用者不得追究或異議，或作為取消訂閱服務的理由。 若有任何意見或查詢，歡迎與客戶服務部聯絡";

		explain.setText(Html.fromHtml(contentText));
		slipButton = (ToggleButton) findViewById(R.id.splitbutton);
		enbleTv = (TextView) findViewById(R.id.enble_tv);
		// The initial switch state comes only from the stored string. A missing value, or anything
		// other than "true" with case ignored, shows off.
		String enble = PreferencesUtils.getInstance(ScheduleDownloadActivity.this).getStringProperty(
				"ScheduleDownloadEnable");
		if ("true".equalsIgnoreCase(enble)) {
			enbleTv.setText(getResources().getString(R.string.turn_on));
			slipButton.setChecked(true);
		} else {
			enbleTv.setText(getResources().getString(R.string.turn_off));
			slipButton.setChecked(false);
		}
		// ToggleButton flips its own checked state before this listener runs, so the branch is
		// chosen from the stored preference, not from isChecked. For example, with "true" stored,
		// a tap unchecks the switch and the turn-off branch runs.
		slipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ScheduleDownloadActivity.this);
				String enble = preferencesUtils.getStringProperty("ScheduleDownloadEnable");
				if ("true".equalsIgnoreCase(enble)) {
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(ScheduleDownloadActivity.this);
					// The "Off" event is logged before the network check, so it is sent even when
					// the turn-off is then refused for lack of a connection.
					googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting),
							getResources().getString(R.string.setting_sheduled_dl), "Off",
							preferencesUtils.getStringProperty("identity"));

					// When offline, nothing is sent or stored; the switch is re-checked to undo
					// the tap, and a dialog explains why.
					if (!NetworkStateUtils.isInternetConnected(ScheduleDownloadActivity.this)) {
						// still on, as stored
						slipButton.setChecked(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDownloadActivity.this);
						builder.setMessage(getResources().getString(R.string.no_network_title));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					} else {
						new CancelScheduleDownloadTask().execute();
					}
				} else {
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(ScheduleDownloadActivity.this);
					googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting),
							getResources().getString(R.string.setting_sheduled_dl), "On",
							preferencesUtils.getStringProperty("identity"));
					// Turning on stores nothing here. The switch stays checked from the tap until
					// ClauseActivity returns, and onActivityResult then settles it.
					Intent intent = new Intent(ScheduleDownloadActivity.this, ClauseActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});

	}

	/**
	 * Activity.onTouchEvent only receives touches that no child view consumed, so tapping outside
	 * the dialog's views closes it. Returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Sends the turn-off request off the main thread, showing a loading layer from onPreExecute
	 * until onPostExecute hides it.
	 */
	private class CancelScheduleDownloadTask extends AsyncTask<Void, Void, String> {
		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer = LoadingLayer.show(ScheduleDownloadActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ScheduleDownloadActivity.this);
			deviceId = preferencesUtils.getDeviceId();
			ScheduleDownloadDao scheduleDownloadDao = ScheduleDownloadDao.getInstance(ScheduleDownloadActivity.this);
			// The DAO's return value is not used and doInBackground returns null, so onPostExecute
			// takes the same path whatever the call did.
			scheduleDownloadDao.scheduleDownload(deviceId, "flip-ez-android", "false");
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			// After the request, on the main thread, the switch, the label and the stored
			// preference are all set to off and a success toast is shown.
			slipButton.setChecked(false);
			enbleTv.setText(getResources().getString(R.string.turn_off));
			// The null check and the reset to null keep the same layer from being hidden twice.
			if (loadingLayer != null) {
				LoadingLayer.hide(ScheduleDownloadActivity.this, loadingLayer);
				loadingLayer = null;
			}
			Toast.makeText(ScheduleDownloadActivity.this, getResources().getString(R.string.success_submit),
					Toast.LENGTH_SHORT).show();
			PreferencesUtils.getInstance(ScheduleDownloadActivity.this).setScheduleDownloadEnable("false");

		}

	}

	/**
	 * Every request code is handled the same way; the only request started in this class is 100,
	 * from the switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK shows the returned state: an "enable" extra other than "true" shows off.
		// Otherwise the toggle goes back to off, as stored. This method writes no preference.
		if (resultCode == Activity.RESULT_OK) {
			String enable = data.getStringExtra("enable");
			if ("true".equalsIgnoreCase(enable)) {
				enbleTv.setText(getResources().getString(R.string.turn_on));
				slipButton.setChecked(true);
			} else {
				enbleTv.setText(getResources().getString(R.string.turn_off));
				slipButton.setChecked(false);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			slipButton.setChecked(false);
		}
	}

}
