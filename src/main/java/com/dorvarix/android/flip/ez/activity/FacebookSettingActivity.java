/*
 * Customises the Facebook settings screen inherited from BaseFaceBookSettingActivity. It supplies
 * its own layout, trims the shared header down to a back button that closes the screen, and
 * overrides updateFacebookName to show logged-in or logged-out labels.
 */
package com.dorvarix.android.flip.ez.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.base.BaseFaceBookSettingActivity;

/**
 *自定义Facebook界面activity（继承基类）
 * 
 */
public class FacebookSettingActivity extends BaseFaceBookSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.facebook_setting);
		super.onCreate(savedInstanceState);//继承基类Activity
		// The layout comes from the flip R class, but these ids come from the ezone R class. They
		// must exist in the inflated layout, or findViewById returns null and the setVisibility
		// calls below throw.
		LinearLayout headerMenu = (LinearLayout) findViewById(com.dorvarix.android.ezone.R.id.header_menu);
		TextView backButton = (TextView) findViewById(com.dorvarix.android.ezone.R.id.header_back);
		ImageView headerRefreshButton = (ImageView) findViewById(com.dorvarix.android.ezone.R.id.header_refresh_button);
		ImageView headerRightButton = (ImageView) findViewById(com.dorvarix.android.ezone.R.id.header_right_button);
			headerMenu.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			headerRefreshButton.setVisibility(View.GONE);
			headerRightButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)

			{
				finish();
			}
		});
	}
	//更新facebook登陆状态的显示
	@Override
	public void updateFacebookName(String facebookName) {
		TextView textViewFacebooktab1 = (TextView) findViewById(com.dorvarix.android.ezone.R.id.facebook_login_tab1);
		TextView textViewFacebookName = (TextView) findViewById(com.dorvarix.android.ezone.R.id.facebook_login_tab2);
		// A null name means logged out, and both tabs then get fixed strings. Otherwise the name
		// fills the second tab and the first tab shows the logged-in label.
		if (facebookName != null) {
			textViewFacebookName.setText(facebookName);
			textViewFacebooktab1.setText(com.dorvarix.android.ezone.R.string.facebook_logged_in_tab1);
		} else {
			textViewFacebookName.setText(com.dorvarix.android.ezone.R.string.facebook_notlogin_tab2);
			textViewFacebooktab1.setText(com.dorvarix.android.ezone.R.string.facebook_notlogin_tab1);
		}
	}

}
