package com.dorvarix.android.flip.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dorvarix.android.flip.R;
import com.dorvarix.stub.facebook.FacebookAccount;

/**
 * An activity that can post a photo with a caption to the signed-in Facebook account and tells
 * the outcome.
 */
public class FaceBookPostingActivity extends Activity {

	protected void postPhotoToFaceBook(Bitmap photo, String caption) {
		boolean posted = FacebookAccount.postPhoto(photo, caption);
		Toast.makeText(this, posted ? R.string.successfully_posted_post : R.string.error, Toast.LENGTH_SHORT).show();
	}
}
