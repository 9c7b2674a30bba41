package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the reader (of the given bitmap size), fitted into the screen; MyGallery zooms it.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int bitmapWidth, int bitmapHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setUseHardwareAcc(boolean useHardwareAcc) {
		setLayerType(useHardwareAcc ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
	}

	/** Zooms the page about its centre; 1 is the fitted page. */
	void zoomTo(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	float getZoom() {
		return getScaleX();
	}
}
