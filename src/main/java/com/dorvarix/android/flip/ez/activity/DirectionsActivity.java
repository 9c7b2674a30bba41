/*
 * Shows a dialog-style screen with three tappable text entries. One reopens the startup menu, and
 * two open web addresses taken from string resources. Everything is wired once in onCreate. Any
 * touch that no view consumes closes the screen.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.util.StringUtils;

/**
 * 速成指南activity
 * 
 */
public class DirectionsActivity extends Activity {
	private ImageView dialogIcon; //功能菜单图标
	private ImageView dialogClose; //关闭按钮
	private TextView dialogName; // 功能菜单标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directions);
		//功能图标
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_07));
		dialogIcon.setVisibility(View.VISIBLE);
		//退出按钮
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 功能标题
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_directions_and_contact_us));
		// 速成指南
		TextView guideLineTv = (TextView) findViewById(R.id.guide_line);
		guideLineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(DirectionsActivity.this, StartupMenuActivity.class);
              // If StartupMenuActivity is already in this task, the activities above it are
              // removed and that instance comes to the front, instead of a new copy being stacked.
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
          });
		// Html.fromHtml renders any markup in the string resource as styled text, so the resource
		// can carry formatting.
		guideLineTv.setText(Html.fromHtml(getResources().getString(R.string.setting_guide_line)));
		// 联络我们
		TextView contactUsTv = (TextView) findViewById(R.id.contact_us);
		contactUsTv.setText(Html.fromHtml(getResources().getString(R.string.setting_contact_us)));
		contactUsTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_contact_us);
				// The view intent is started only when StringUtils.isEmpty reports the configured
				// address as non-empty; otherwise the tap does nothing.
				if(!StringUtils.isEmpty(url)){
					Intent intent = new Intent(); 
					// This action string is the value of Intent.ACTION_VIEW, so the system picks
					// whichever installed app handles the parsed URI.
					intent.setAction("android.intent.action.VIEW"); 
					Uri content_url = Uri.parse(url); 
					intent.setData(content_url); 
					startActivity(intent);
				}
			}
		});
		// 户口查询
		TextView accountQuery = (TextView) findViewById(R.id.account_query);
		accountQuery.setText(Html.fromHtml(getResources().getString(R.string.setting_account_query)));
		accountQuery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_account_query);
				// Same guard as the contact entry: an empty address resource makes the tap a
				// no-op.
				if(!StringUtils.isEmpty(url)){
					Intent intent = new Intent(); 
					intent.setAction("android.intent.action.VIEW"); 
					Uri content_url = Uri.parse(url); 
					intent.setData(content_url); 
					startActivity(intent);
				}
			}
		});
	}
	
	// 捕捉触摸事件
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The activity only receives touches that no child view consumed. Returning true marks
			// the event handled, and the first such touch finishes the screen.
			this.finish(); // 单击空白时退出DirectionsActivity
			return true;
		}
}
