package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the reader (of the given bitmap size), placed on the screen by MyGallery: the whole
 * page, or the page at the screen's width; MyGallery zooms it and a drag moves it within its edges.
 */
public class MyImageView extends ImageView {

	private final int bitmapWidth;
	private final int bitmapHeight;
	private int screenWidth;
	private int screenHeight;
	/** The scale of the page at zoom 1. */
	private float fitScale;
	private float zoom = 1f;
	/** Where the page's top left corner is on the screen. */
	private float left;
	private float top;

	public MyImageView(Context context, int bitmapWidth, int bitmapHeight) {
		super(context);
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		setScaleType(ScaleType.MATRIX);
	}

	public void setUseHardwareAcc(boolean useHardwareAcc) {
		setLayerType(useHardwareAcc ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
	}

	/**
	 * Fits the page into the screen: whole, or at the screen's width (its top shown first). A page
	 * already fitted the same way keeps its zoom and place.
	 */
	void fit(int screenWidth, int screenHeight, boolean pageWide) {
		float widthScale = (float) screenWidth / bitmapWidth;
		float scale = pageWide ? widthScale : Math.min(widthScale, (float) screenHeight / bitmapHeight);
		if (scale != fitScale || screenWidth != this.screenWidth || screenHeight != this.screenHeight) {
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			fitScale = scale;
			zoom = 1f;
			left = 0;
			top = 0;
		}
		place();
	}

	/** Zooms the page about the centre of the screen; 1 is the fitted page. */
	void zoomTo(float scale) {
		left = screenWidth / 2f - (screenWidth / 2f - left) * scale / zoom;
		top = screenHeight / 2f - (screenHeight / 2f - top) * scale / zoom;
		zoom = scale;
		place();
	}

	float getZoom() {
		return zoom;
	}

	/** Moves the page by the given distance, within its edges. */
	void moveBy(float dx, float dy) {
		left += dx;
		top += dy;
		place();
	}

	/** A page smaller than the screen is centred; a larger one keeps the screen covered. */
	private void place() {
		float scale = fitScale * zoom;
		left = within(left, screenWidth, bitmapWidth * scale);
		top = within(top, screenHeight, bitmapHeight * scale);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		setImageMatrix(matrix);
	}

	private static float within(float start, int screen, float size) {
		return size <= screen ? (screen - size) / 2 : Math.max(screen - size, Math.min(0, start));
	}
}
