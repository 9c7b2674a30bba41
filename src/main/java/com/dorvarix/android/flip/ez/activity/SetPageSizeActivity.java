/*
 * Lets the user pick one of two page sizes, full page or page wide, and returns the choice to the
 * caller; this activity writes no preference. On open it reads the stored page size and shows the
 * arrow beside the matching row. If the stored value matches neither label, no arrow is shown.
 * Each row logs an analytics event, then finishes with its own text as the "pageSize" extra and
 * result code Constant.SETTING_PAGE_SIZE.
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

public class SetPageSizeActivity extends Activity implements View.OnClickListener{
	private ImageView dialogClose, dialogIcon;
	private TextView fullPage, pageWide,dialogName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpagesize);
		
		initView();
	}

	private void initView() {
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_01));
        dialogIcon.setVisibility(View.VISIBLE);
        dialogClose =(ImageView)findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new  View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing here sets no result, so the caller gets RESULT_CANCELED with no extra.
				finish();
			}
        	
        });
        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_page_size));
       
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetPageSizeActivity.this);
        String pageSize = preferencesUtils.getPageSize();
        
        ImageView fullPagearrw = (ImageView) findViewById(R.id.full_page_right_arrow);
        ImageView pageWidearrw = (ImageView) findViewById(R.id.page_wide_right_arrow);
		// The stored value is compared, case ignored, with the current label strings, so it must
		// equal one of them for an arrow to appear.
		if (pageSize.equalsIgnoreCase(getResources().getString(R.string.setting_full_page))) {
			fullPagearrw.setVisibility(View.VISIBLE);
		} else if (pageSize.equalsIgnoreCase(getResources().getString(R.string.setting_page_wide))) {
			pageWidearrw.setVisibility(View.VISIBLE);
		}
		
        

        fullPage = (TextView) findViewById(R.id.full_page);
		fullPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetPageSizeActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(SetPageSizeActivity.this);
				
				// The event's label is the same string resource that initView matches for this
				// row, so each row logs its own label as the choice.
				googleAnalyticsManager.trackEvent(
						getResources().getString(
								R.string.setting),
						getResources().getString(
								R.string.setting_screen_view),
						getResources().getString(
								R.string.setting_full_page),
						preferencesUtils.getStringProperty("identity"));

				Intent intent = new Intent();
				// The extra holds the row's displayed text as the CharSequence that
				// TextView.getText returns.
				intent.putExtra("pageSize", fullPage.getText());
				// The result code is the custom value SETTING_PAGE_SIZE, not RESULT_OK, so the caller
				// must test for it.
				setResult(Constant.SETTING_PAGE_SIZE, intent);
				finish();
			}
		});
		
		pageWide = (TextView) findViewById(R.id.page_wide);
		pageWide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetPageSizeActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(SetPageSizeActivity.this);
				
				googleAnalyticsManager.trackEvent(
						getResources().getString(
								R.string.setting),
						getResources().getString(
								R.string.setting_screen_view),
						getResources().getString(
								R.string.setting_page_wide),
						preferencesUtils.getStringProperty("identity"));

				Intent intent = new Intent();
				intent.putExtra("pageSize", pageWide.getText());
				// This uses the same result code and extra key as the full-page row, so the caller
				// can tell the two apart only by the extra's value.
				setResult(Constant.SETTING_PAGE_SIZE, intent);
				finish();

			}
		});
		
		}
	

	/**
	 * 点击活动之外的区域关闭活动
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// No result is set before finishing, so the caller gets RESULT_CANCELED, as with the close
		// icon.
		finish();
		return true;

	}

	/**
	 * The body is empty; both rows use their own anonymous listeners instead.
	 */
	@Override
	public void onClick(View v) {
	}

}
