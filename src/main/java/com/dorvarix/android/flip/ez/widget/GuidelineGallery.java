/*
 * Gallery that turns each fling into one left or right D-pad key press instead of scrolling by
 * momentum.
 */
package com.dorvarix.android.flip.ez.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The guide's Gallery: a fling turns exactly one page.
 */
@SuppressWarnings("deprecation")
public class GuidelineGallery extends Gallery {

	public GuidelineGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Positive velocityX is a rightward swipe, which goes back one item; returning true stops
		// the normal fling.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
