/*
 * Shows which zoom limit is saved and lets the user pick one of seven, then reports the pick to
 * the caller. onCreate inflates the layout, and initView does all the wiring. It reads the stored
 * limit from PreferencesUtils once and marks the matching row with its arrow. It also gives each
 * option a listener that logs an analytics event, puts the option's displayed text in the result
 * Intent and finishes. The screen only reads the preference and never writes the new limit, so
 * saving it is up to whoever receives the result.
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
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

/**
 * Dialog-style picker for the zoom limit. A chosen option returns its label under "zoomLimit" with
 * result code SETTING_ZOOM_LIMIT; closing any other way finishes with no result set.
 */
public class SetZoomLimitActivity extends Activity implements View.OnClickListener{

	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;
	/**
	 * The option views are fields because each click listener reads its own view's text when it
	 * builds the result. The arrow images are locals, because they are touched only once, while
	 * the marker is set.
	 */
	private TextView  zoom1,zoom1_5,zoom2,zoom2_5,zoom3,zoom3_5,zoom4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_setzoomlimit);
		
		initView();
	}
	
	
	private void initView(){
		
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_02));
		dialogIcon.setVisibility(View.VISIBLE);
		
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
		
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_zoom_limit));
		
		// The stored limit is read once here. The arrow shows the value at open time and never
		// needs updating, since every option click finishes the screen.
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
		String zoomLimit =  preferencesUtils.getZoomLimit();
		
		ImageView zoom1arrw = (ImageView) findViewById(R.id.zoom_1_right_arrow);
		ImageView zoom1_5arrw = (ImageView) findViewById(R.id.zoom_1_5_right_arrow);
		ImageView zoom2arrw = (ImageView) findViewById(R.id.zoom_2_right_arrow);
		ImageView zoom2_5arrw = (ImageView) findViewById(R.id.zoom_2_5_right_arrow);
		ImageView zoom3arrw = (ImageView) findViewById(R.id.zoom_3_right_arrow);
		ImageView zoom3_5arrw = (ImageView) findViewById(R.id.zoom_3_5_right_arrow);
		ImageView zoom4arrw = (ImageView) findViewById(R.id.zoom_4_right_arrow);
		
		
		
		// Matching ignores case and compares against each option's string resource, and the first
		// match wins. If the stored value matches none of the seven strings, no arrow is shown and
		// every option still works.
		if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_1))){
			zoom1arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_1_5))){
			zoom1_5arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_2))){
			zoom2arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_2_5))){
			zoom2_5arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_3))){
			zoom3arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_3_5))){
			zoom3_5arrw.setVisibility(View.VISIBLE);
		}else if(zoomLimit.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_4))){
			zoom4arrw.setVisibility(View.VISIBLE);
		}

		
		
		// Each option follows the same steps: log the event, build the Intent from the view's
		// text, set the result, then finish.
		zoom1 = (TextView) findViewById(R.id.zoom_1);
		zoom1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				// Analytics gets this option's string resource, while the result below carries the
				// TextView's text. The two agree only if the layout shows that same resource.
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_1), preferencesUtils.getStringProperty("identity"));	
				
				Intent intent = new Intent();
				// getText returns a CharSequence, so the extra holds the displayed label, not a
				// number. A caller that needs the ratio as a value must parse it.
				intent.putExtra("zoomLimit", zoom1.getText());
				// SETTING_ZOOM_LIMIT is the only result code this screen sets. A caller must check for it
				// to tell a choice from a plain close.
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				// setResult must come before finish for the Intent to reach the caller's
				// onActivityResult.
				finish();
			}
			
		});
		
		// The remaining listeners repeat the zoom_1 pattern with their own resource string and
		// view. Adding an option means keeping its row, its arrow branch and its listener in step.
		zoom1_5 = (TextView) findViewById(R.id.zoom_1_5);
		zoom1_5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_1_5), preferencesUtils.getStringProperty("identity"));	
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom1_5.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
		zoom2 = (TextView) findViewById(R.id.zoom_2);
		zoom2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_2), preferencesUtils.getStringProperty("identity"));
				
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom2.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
		zoom2_5 = (TextView) findViewById(R.id.zoom_2_5);
		zoom2_5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_2_5), preferencesUtils.getStringProperty("identity"));
				
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom2_5.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
		zoom3 = (TextView) findViewById(R.id.zoom_3);
		zoom3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_3), preferencesUtils.getStringProperty("identity"));
				
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom3.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
		zoom3_5 = (TextView) findViewById(R.id.zoom_3_5);
		zoom3_5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_3_5), preferencesUtils.getStringProperty("identity"));
				
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom3_5.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
		zoom4 = (TextView) findViewById(R.id.zoom_4);
		zoom4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(SetZoomLimitActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_zoom_ratio), getResources().getString(R.string.setting_zoom_4), preferencesUtils.getStringProperty("identity"));
				
				Intent intent = new Intent();
				intent.putExtra("zoomLimit", zoom4.getText());
				setResult(Constant.SETTING_ZOOM_LIMIT, intent);
				finish();
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
	
		
	}
	
	/**
	 * Activity.onTouchEvent only receives touches that no view consumed, so a tap on blank parts
	 * of the dialog dismisses it. Returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
	    return true;
	}
	
	

}
