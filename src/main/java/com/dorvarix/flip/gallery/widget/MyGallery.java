package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter;
import com.dorvarix.flip.gallery.adapter.PortraitGalleryAdapter;

/**
 * The reader's page Gallery. It builds only the page it shows (the layout gives it no spacing, and
 * a fling or a left/right key turns one page by setSelection), so the adapters' last position is
 * the shown page. The page fits the screen: whole, or at the screen's width where the adapter's
 * page size is the page-width setting. A double tap or a pinch zooms the shown page up to the zoom
 * limit, a drag moves a page larger than the screen within its edges, a tap shows or hides the
 * header and footer bars (and hides the thumbnail bar with them).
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

	/** The page size that the shown adapter was given: the page-width setting, or anything else. */
	private boolean pageWide() {
		String pageSize = getAdapter() instanceof LandscapeGalleryAdapter ? LandscapeGalleryAdapter.pageSize
				: PortraitGalleryAdapter.pageSize;
		return getContext().getString(com.dorvarix.android.ezone.R.string.setting_page_wide).equalsIgnoreCase(pageSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (page() != null) {
			page().fit(screenWidth, screenHeight, pageWide());
		}
	}

	private void turn(int by) {
		int position = getSelectedItemPosition() + by;
		if (position >= 0 && position < getCount()) {
			setSelection(position);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// a zoomed page stays; a sideways fling turns one page
		if ((page() == null || page().getZoom() == 1f) && Math.abs(velocityX) > Math.abs(velocityY)) {
			turn(velocityX < 0 ? 1 : -1);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (page() != null) {
			page().moveBy(-distanceX, -distanceY);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			turn(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		return scaleDetector.isInProgress() || super.onTouchEvent(event);
	}
}
