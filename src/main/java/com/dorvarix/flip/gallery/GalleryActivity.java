/*
 * An activity whose touch listener never consumes events, because onTouch returns false.
 */
package com.dorvarix.flip.gallery;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class GalleryActivity extends Activity implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
}
