package com.dorvarix.android.flip.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvarix.android.flip.R;
import com.dorvarix.stub.facebook.FacebookAccount;

/**
 * Facebook sign-in screen: the subclass sets a layout holding authButton before onCreate, and is
 * told the signed-in name (null when signed out) through updateFacebookName.
 */
public abstract class BaseFaceBookSettingActivity extends Activity {

	private Button authButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authButton = (Button) findViewById(R.id.authButton);
		authButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FacebookAccount.getUserName() == null) {
					FacebookAccount.signIn();
				} else {
					FacebookAccount.signOut();
				}
				updateState();
			}
		});
		updateState();
	}

	private void updateState() {
		String name = FacebookAccount.getUserName();
		authButton.setText(name == null ? R.string.com_facebook_loginview_log_in_button
				: R.string.com_facebook_loginview_log_out_button);
		updateFacebookName(name);
	}

	public abstract void updateFacebookName(String name);
}
