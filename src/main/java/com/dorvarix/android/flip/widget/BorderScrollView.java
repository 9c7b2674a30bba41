/*
 * Each scroll change that lands at an edge calls the listener, so one edge may be reported
 * repeatedly.
 */
package com.dorvarix.android.flip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it is scrolled to its top or bottom edge.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		// Bottom is tested first: a child 1000 tall in a 400 view is at the bottom for t of 600 or
		// more, and a child shorter than the view reports bottom even at t = 0.
		if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onBorderListener.onBottom();
		} else if (t == 0) {
			onBorderListener.onTop();
		}
	}
}
