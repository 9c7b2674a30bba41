/*
 * Callback reporting which of four drawable sides a tap hit.
 */
package com.dorvarix.android.flip.ez.widget;

public interface DrawableClickListener {

	public static enum DrawablePosition {
		TOP, BOTTOM, LEFT, RIGHT
	};

	public void onClick(DrawablePosition target);
}
