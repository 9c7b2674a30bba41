package com.dorvarix.android.flip.ez.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * A text field that offers every item of its adapter in a drop-down list when tapped; the picked
 * item becomes its text.
 */
public class ClearableSpinner extends AutoCompleteTextView {

	public ClearableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeyListener(null);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// the whole list is always offered
		super.performFiltering("", keyCode);
	}
}
