/*
 * Shows a dialog for choosing between Wi-Fi-only downloads and Wi-Fi plus 3G. On open it shows the
 * arrow beside the mode currently stored in PreferencesUtils. Each option returns a display label
 * to the caller through returnResult, then writes the Wi-Fi-only flag and logs a settings event
 * labelled "WIFI" or "3G". Touches not consumed by a child view close the dialog without setting a
 * result.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.model.ResultCode;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

public class NetLimitActivity extends Activity {

	private ImageView dialogIcon;
	private TextView dialogName;
	private ImageView dialogClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_limit_dialog);
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.function_03));
		dialogIcon.setVisibility(View.VISIBLE);

		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetLimitActivity.this.finish();
			}
		});

		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(
				R.string.setting_limit_download));
		
		PreferencesUtils preferencesUtils = PreferencesUtils
				.getInstance(NetLimitActivity.this);
		ImageView wifiarrw = (ImageView) findViewById(R.id.wifi_right_arrow);
		ImageView wifi3garrw = (ImageView) findViewById(R.id.wifi_3g_right_arrow);
		// Only the arrow for the stored mode is made visible here; true selects the Wi-Fi arrow
		// and false selects the Wi-Fi plus 3G arrow.
		if (preferencesUtils
				.isOnlyWifiDown()) {
			wifiarrw.setVisibility(View.VISIBLE);
		} else {
			wifi3garrw.setVisibility(View.VISIBLE);
		}
		TextView selectWifi = (TextView) findViewById(R.id.select_wifi);
		selectWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// returnResult calls finish first, but finish only schedules teardown, so the
				// preference write and analytics call below still run in this handler.
				NetLimitActivity.this.returnResult(getResources().getString(R.string.setting_wifi));
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(NetLimitActivity.this);
				// true stores Wi-Fi-only, which also makes the Wi-Fi arrow appear the next time
				// this dialog opens.
				preferencesUtils.setisOnlyWifiDown(true);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(NetLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources()
						.getString(R.string.setting), getResources().getString(
								R.string.setting_connection), "WIFI",
						preferencesUtils
								.getStringProperty("identity"));
			}
		});

		TextView selectWifi3g = (TextView) findViewById(R.id.select_wifi_3g);
		selectWifi3g.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same sequence as the Wi-Fi option, but it returns the 3G label and stores false.
				NetLimitActivity.this.returnResult(getResources().getString(
						R.string.setting_3G_wifi));
				PreferencesUtils preferencesUtils = PreferencesUtils
						.getInstance(NetLimitActivity.this);
				preferencesUtils.setisOnlyWifiDown(false);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(NetLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(
						R.string.setting), getResources().getString(
						R.string.setting_connection), "3G",
						preferencesUtils
								.getStringProperty("identity"));
			}
		});
	}

	/**
	 * Puts the label under "value" and finishes with result code RESULT_NETLIMIT_OK. Callers must
	 * check for it, not RESULT_OK. The extra is a display string, not the stored Wi-Fi-only flag.
	 */
	public void returnResult(String value) {
		// A fresh intent carries only the "value" extra. No other data goes back to the caller.
		Intent intent = new Intent();
	
		
		intent.putExtra("value", value);
		setResult(ResultCode.RESULT_NETLIMIT_OK, intent);
		finish();
	}

	/**
	 * Touching outside the options finishes the dialog without setResult, so the caller receives
	 * no RESULT_NETLIMIT_OK.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
