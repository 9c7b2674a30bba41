/*
 * Shows the inbox list on top of BaseSlidingMenuFragmentActivity. onCreate clears notification 1,
 * wires the back button and starts BaseActivity.UpdateAsyncTask. updateWithConnection loads emails
 * from MessageDao into emailLists, and setData binds whatever that list holds to the ListView,
 * which is an empty list before any load. Each resume logs an inbox screen view.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.ez.adapter.MessageListAdpter;
import com.dorvarix.android.flip.ez.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseSlidingMenuFragmentActivity {
	

	private static final String TAG = MessageActivity.class.getSimpleName();
	/**
	 * Starts as an empty list, so setData before any load shows no rows. updateWithConnection
	 * replaces the whole list rather than appending to it.
	 */
	private List<Email> emailLists = new ArrayList<Email>();
	private MessageDao messageDao;
	private ListView messageListView;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageListView = (ListView) findViewById(R.id.message_list);

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		// Cancels the notification with id 1 when the inbox opens.
		mNM.cancel(1);
		// Defaults to false, so a plain back simply finishes unless the caller passed toMain.
		final boolean toMain = getIntent().getBooleanExtra("toMain", false);
		TextView backButton = (TextView)findViewById(R.id.header_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//back to subscriber page or main page
				if(toMain) {
					// When toMain is true, back routes to SubscriberActivity if logged in and to
					// MainActivity otherwise, then finishes this screen.
					Intent intent = new Intent();
					if(LoginUtils.isLogin(MessageActivity.this)) {
						intent.setClass(MessageActivity.this, SubscriberActivity.class);
					} else {
						intent.setClass(MessageActivity.this, MainActivity.class);
					}
					
					startActivity(intent);
					finish();
					
				} else {
					finish();
				}
			}
		});
		
		BaseActivity.UpdateAsyncTask updateAsyncTask = new BaseActivity.UpdateAsyncTask();
		updateAsyncTask.execute();
	}
	
	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_message);
	}
	
	@Override
	public void onResume() {
		// The screen view is tracked with the stored identity on every resume, before
		// super.onResume runs.
		PreferencesUtils preferencesUtils = PreferencesUtils
				.getInstance(MessageActivity.this);
		GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
				.getInstance(MessageActivity.this);
		googleAnalyticsManager.trackSreen(getResources()
				.getString(R.string.inbox), preferencesUtils
				.getStringProperty("identity"));
		super.onResume();
	}
	
	
	@Override
	public void updateWithConnection(boolean updateWithBannerAd) {
		messageDao = MessageDao.getInstance(this);
		emailLists = messageDao.getEmail();
	}

	@Override
	public void setData() {
		// A new adapter is built on each call from the current list.
		messageListView.setAdapter(new MessageListAdpter(this, this.emailLists));
	}
}
