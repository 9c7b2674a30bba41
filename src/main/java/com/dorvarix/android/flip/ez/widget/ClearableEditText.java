/*
 * Adds a clear button to an EditText: the right compound drawable shows only while there is text,
 * and a lift over it empties the field.
 */
package com.dorvarix.android.flip.ez.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorvarix.android.ezone.R;

/**
 * An EditText with a clear icon on its right while it holds text; a tap on the icon clears it.
 */
public class ClearableEditText extends EditText implements DrawableClickListener {

	private final Drawable clearIcon;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(R.drawable.clear_icon);
		// Bounds must be set by hand, since setCompoundDrawables draws with the drawable's own
		// bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Text set from XML by the super constructor precedes the watcher, so the icon state is
		// first set here.
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			onClick(DrawablePosition.RIGHT);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(DrawablePosition target) {
		if (target == DrawablePosition.RIGHT) {
			// Clearing fires afterTextChanged, which removes the icon.
			setText("");
		}
	}
}
