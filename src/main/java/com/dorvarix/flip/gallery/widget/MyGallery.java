package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The reader's page Gallery: a double tap or a pinch zooms the shown page up to the zoom limit, a
 * tap shows or hides the header and footer bars (and hides the thumbnail bar with them).
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public static boolean isUseHardwareAcc = false;

	private int screenWidth;
	private int screenHeight;
	private float zoomLimit = 2f;
	private RelativeLayout galleryHeader;
	private RelativeLayout galleryFooter;
	private LinearLayout galleryThumb;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(page() == null ? 1f : page().getZoom() * detector.getScaleFactor());
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom(page() != null && page().getZoom() > 1f ? 1f : zoomLimit);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toggleBars();
				return true;
			}
		});
	}

	public void setUseHardwareAcc(boolean useHardwareAcc) {
		isUseHardwareAcc = useHardwareAcc;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setZoomLimit(float zoomLimit) {
		this.zoomLimit = zoomLimit;
	}

	public void setGalleryHeader(RelativeLayout galleryHeader) {
		this.galleryHeader = galleryHeader;
	}

	public void setGalleryFooter(RelativeLayout galleryFooter) {
		this.galleryFooter = galleryFooter;
	}

	public void setGalleryThumb(LinearLayout galleryThumb) {
		this.galleryThumb = galleryThumb;
	}

	private MyImageView page() {
		View view = getSelectedView();
		return view instanceof MyImageView ? (MyImageView) view : null;
	}

	/** Zooms the shown page, kept between 1 and the zoom limit. */
	void zoom(float scale) {
		if (page() != null) {
			page().zoomTo(Math.max(1f, Math.min(zoomLimit, scale)));
		}
	}

	void toggleBars() {
		if (galleryHeader == null || galleryFooter == null) {
			return;
		}
		int visibility = galleryHeader.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		galleryHeader.setVisibility(visibility);
		galleryFooter.setVisibility(visibility);
		if (visibility == View.GONE && galleryThumb != null) {
			galleryThumb.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// a zoomed page stays in place; turning pages waits until it is back at 1
		if (scaleDetector.isInProgress() || (page() != null && page().getZoom() > 1f)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
