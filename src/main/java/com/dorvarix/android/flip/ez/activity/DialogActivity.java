/*
 * Shows a settings menu whose rows either open another screen or open one for a result, and it
 * displays the current network-limit, page-size and zoom-limit values. When no page size or zoom
 * limit is stored, onCreate saves a default first, so those labels never start empty. Page-size
 * and zoom-limit screens return values through onActivityResult, matched by request code; each
 * returned value updates its label and is saved to PreferencesUtils. The network-limit label is
 * matched by result code instead. Touches that no view consumes close the menu, and the panel's
 * own click listener keeps taps inside it from reaching that handler.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.model.ResultCode;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.SystemUtils;

public class DialogActivity extends Activity{
	
	private LinearLayout zoomLimit;
	
	private LinearLayout netLimit;
	private LinearLayout clearFile;
	private LinearLayout feedback;
	private LinearLayout pageSize;
	
	private TextView netLimitTv;
	
	private LinearLayout directions;
	private LinearLayout diagnosticTest;
	private LinearLayout hardwareAcc;
	
	private LinearLayout scheduleDownload;
	
	private TextView pageSizeContent;
	private TextView zoomLimitContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		LinearLayout mainView = (LinearLayout) this.findViewById(R.id.main_dialog_layout);
		// The empty listener makes the panel clickable, so it takes in taps inside it and they
		// never reach onTouchEvent, which would close the menu.
		mainView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		netLimit = (LinearLayout)findViewById(R.id.net_limit);
		
		clearFile = (LinearLayout)findViewById(R.id.clear_file);
		netLimitTv = (TextView)findViewById(R.id.net_limit_tx);
		pageSizeContent = (TextView)findViewById(R.id.page_size_content);
		zoomLimitContent = (TextView)findViewById(R.id.zoom_limit_content);
		
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DialogActivity.this);
		// A null or empty stored value is replaced by the default and saved, for example
		// setting_full_page on a first launch; the label below then reads the saved value.
		if(preferencesUtils.getPageSize()==null || "".equals(preferencesUtils.getPageSize())){
			preferencesUtils.setPageSize(getResources().getString(R.string.setting_full_page));
		}
		if(preferencesUtils.getZoomLimit()==null || "".equals(preferencesUtils.getZoomLimit())){
			preferencesUtils.setZoomLimit(getResources().getString(R.string.setting_zoom_2));
		}
		
		pageSizeContent.setText(preferencesUtils.getPageSize());
		zoomLimitContent.setText(preferencesUtils.getZoomLimit());
		
		diagnosticTest = (LinearLayout)findViewById(R.id.diagnostic_test);
		diagnosticTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,DiagnosticTestActivity.class);
				startActivity(intent);
				// Closes this menu, so the diagnostic screen takes its place instead of opening on
				// top of it.
				finish();
			}
		});
		
		hardwareAcc=(LinearLayout)findViewById(R.id.hardware_acc);
		hardwareAcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,HardWareAccActivity.class);
				// Unlike most rows, this one leaves the menu open underneath.
				startActivity(intent);
				
			}
		});
		
		pageSize = (LinearLayout)findViewById(R.id.page_size);
		pageSize.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,SetPageSizeActivity.class);
				// The request code must match the page-size branch in onActivityResult.
				startActivityForResult(intent, Constant.SETTING_PAGE_SIZE);
			}
		});
		zoomLimit = (LinearLayout)findViewById(R.id.zoom_limit);
		zoomLimit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,SetZoomLimitActivity.class);
				// The request code must match the zoom-limit branch in onActivityResult.
				startActivityForResult(intent, Constant.SETTING_ZOOM_LIMIT);
			}
		});
		
		TextView scheduleDownloadTx=(TextView)findViewById(R.id.schedule_download_tx);
		// The label is built as HTML: the title in black, then the beta tag in red, with both
		// colours taken from colour resources.
		String contentText="<font color="+getResources().getColor(com.dorvarix.android.flip.R.color.black)+">"
	              +getResources().getString(R.string.setting_schedule_download)+" </font>"
	              +"<font color="+getResources().getColor(R.color.red)+">"
	              +getResources().getString(R.string.beta)+"</font>";
		scheduleDownloadTx.setText(Html.fromHtml(contentText));
		
		scheduleDownload=(LinearLayout)findViewById(R.id.schedule_download);
		View scheduleDownloadLine=findViewById(R.id.schedule_download_line);
		// The scheduled-download row and its divider are shown and given a click handler only when
		// the user is logged in. This is checked only in onCreate.
		if(LoginUtils.isLogin(DialogActivity.this)){
			scheduleDownloadLine.setVisibility(View.VISIBLE);
			scheduleDownload.setVisibility(View.VISIBLE);
			scheduleDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(DialogActivity.this,ScheduleDownloadActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			scheduleDownloadLine.setVisibility(View.GONE);
			scheduleDownload.setVisibility(View.GONE);
		}
		
		feedback = (LinearLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this, FeedbackActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// The label shows wifi-only or 3G-and-wifi according to the stored isOnlyWifiDown flag.
		if(preferencesUtils.isOnlyWifiDown()){
			netLimitTv.setText(getResources().getString(R.string.setting_wifi));
		}else{
			netLimitTv.setText(getResources().getString(R.string.setting_3G_wifi));
		}
		
		netLimit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,NetLimitActivity.class);
				// Uses request code 101; its returned label is matched in onActivityResult by
				// result code, not by this request code.
				startActivityForResult(intent, 101);
			}   
		});
		
		clearFile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,ClearFileActivity.class);
				// Opens the clear-file screen and closes this menu.
				startActivityForResult(intent, 102);
				finish();
			}   
		});
		TextView settingVersion = (TextView)findViewById(R.id.setting_version);
		// Shows the English app name followed by the version name.
		settingVersion.setText(getResources().getString(R.string.app_english_name) + " " + SystemUtils.getVersionName(DialogActivity.this));
		
		
		directions = (LinearLayout)(DialogActivity.this).findViewById(R.id.setting_directions);
		directions.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,DirectionsActivity.class);
				startActivityForResult(intent, 102);
				finish();
			}   
		});
	}
	
	
	/**
	 * Runs only for touches that no view takes in, such as those outside the panel; it closes the
	 * menu and reports the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		this.finish();
		return true;
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch is chosen by the result code, not by the request code. It reads the label
		// text from the "value" extra.
		if(resultCode == ResultCode.RESULT_NETLIMIT_OK){
			// The label text comes from the "value" extra of the returned intent.
			String value = data.getStringExtra("value");
			netLimitTv.setText(value);
		super.onActivityResult(requestCode, resultCode, data);
		}
		// A page size returned under its request is both shown and saved, so the next onCreate
		// shows the same value.
		if(requestCode==Constant.SETTING_PAGE_SIZE &&data!=null){
			// The "pageSize" extra is both shown and saved.
			String pagesize=data.getStringExtra("pageSize");
			pageSizeContent.setText(pagesize);
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DialogActivity.this);
			preferencesUtils.setPageSize(pagesize);
			
		}
		// A zoom limit returned under its request is shown and saved in the same way.
		if(requestCode==Constant.SETTING_ZOOM_LIMIT&& data!=null){
			// The "zoomLimit" extra is both shown and saved.
			String zoomlimit=data.getStringExtra("zoomLimit");
			zoomLimitContent.setText(zoomlimit);
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DialogActivity.this);
			preferencesUtils.setZoomLimit(zoomlimit);
		}
		
	}
	
	
	
}
