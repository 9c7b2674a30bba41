/*
 * Shows a dialog-style screen that switches the stored hardware acceleration preference on or off.
 * onCreate reads the flag once from PreferencesUtils into isUseHardwareAcc and sets the label and
 * toggle to match. Each click on the toggle uses that field to decide the direction, logs an
 * analytics event, updates the label and toggle, and writes the new value back. Touches that no
 * child view consumes close the screen.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

public class HardWareAccActivity extends Activity {

	private ImageView dialogIcon;
	private TextView dialogName;
	private ImageView dialogClose;
	private TextView enbleTv;
	private ToggleButton slipButton = null;
	/**
	 * In-memory copy of the stored preference. The click handler branches on it, so it must be
	 * flipped before setUseHardwareAcc, which persists this field.
	 */
	private boolean isUseHardwareAcc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardware_acc);
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_25));
		dialogIcon.setVisibility(0);
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HardWareAccActivity.this.finish();
			}
		});
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_hardware_acc));
		slipButton = (ToggleButton) findViewById(R.id.splitbutton);
		enbleTv = (TextView) findViewById(R.id.enble_tv);
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		// The preference is read only here; later clicks trust the field rather than re-reading
		// storage.
		isUseHardwareAcc = preferencesUtils.getUseHardwareAcc();
		// true shows the turn_on label and a checked toggle, false shows turn_off and an unchecked
		// toggle, so the screen opens matching storage.
		if(isUseHardwareAcc)
		{
			enbleTv.setText(getResources().getString(R.string.turn_on));
			slipButton.setChecked(true);
		}else
		{
			enbleTv.setText(getResources().getString(R.string.turn_off));
			slipButton.setChecked(false);
		}
		// A ToggleButton flips its own checked state on click. The handler then sets it explicitly
		// from the field, so the shown state always follows isUseHardwareAcc.
		slipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(HardWareAccActivity.this);
				// Branches on the old value: true means the user is switching acceleration off.
				if(isUseHardwareAcc)
				{
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(HardWareAccActivity.this);
					googleAnalyticsManager.trackEvent(getResources()
							.getString(R.string.setting2), getResources()
									.getString(R.string.speed_up), getResources()
											.getString(R.string.speed_up_off),
							preferencesUtils.getStringProperty("identity"));
					isUseHardwareAcc = false;
					enbleTv.setText(getResources().getString(R.string.turn_off));
					slipButton.setChecked(false);
					preferencesUtils.setUseHardwareAcc(isUseHardwareAcc);
				}else
				{
					
					// The hardware_message toast is shown only when switching on, never when
					// switching off.
					Toast.makeText(HardWareAccActivity.this, getResources().getString(R.string.hardware_message), Toast.LENGTH_LONG).show();
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(HardWareAccActivity.this);
					googleAnalyticsManager.trackEvent(getResources()
							.getString(R.string.setting2), getResources()
									.getString(R.string.speed_up), getResources()
											.getString(R.string.speed_up_on),
							preferencesUtils.getStringProperty("identity"));
					isUseHardwareAcc = true;
					enbleTv.setText(getResources().getString(R.string.turn_on));
					slipButton.setChecked(true);
					preferencesUtils.setUseHardwareAcc(isUseHardwareAcc);
				}
			}
		});
		TextView hardwareContent = (TextView) findViewById(R.id.hardware_content);
		hardwareContent.setText(getResources().getString(R.string.hardware_content));
	}

	/**
	 * Any touch not consumed by a child view finishes the dialog, the same as dialog_close.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
