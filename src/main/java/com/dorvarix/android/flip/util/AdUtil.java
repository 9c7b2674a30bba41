/*
 * Shows web-page ads in dialogs and sizes ad WebViews to the screen. Both dialog methods inflate
 * the same ads layout, load the URL into its WebView with JavaScript on and scrollbars off through
 * setWebView, and show a non-cancelable dialog whose close image cancels it. The static adsDialog
 * holds the current dialog, so hideAd, the close handlers and the next showAd act on the most
 * recent one, and hasShownAd is set once the WebView lays out. setThumbAd instead resizes an
 * existing WebView to the screen width, keeping the ad's aspect ratio.
 */
package com.dorvarix.android.flip.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvarix.android.flip.R;

public class AdUtil {
	public static boolean hasShownAd = false;
	public static Dialog adsDialog = null;

	public static void showFullscreenAd(final Activity activity, final String url, final int scale) {
		try {
			// Unlike showAd, this neither cancels a dialog already held in adsDialog nor sets a
			// key listener, and the full-screen theme without a title bar gives the ad the whole
			// window.
			adsDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			View adsView = inflater.inflate(R.layout.ads_layout, null);

			adsDialog.setContentView(adsView);
			adsDialog.setCancelable(false);

			WebView popupAdsWebView = (WebView) adsView.findViewById(R.id.adsWebView);
			setWebView(popupAdsWebView);
			popupAdsWebView.setPadding(0, 0, 0, 0);
			// scale goes straight to the WebView as its initial zoom in percent, so 100 shows the
			// page unscaled.
			popupAdsWebView.setInitialScale(scale); 

			ViewTreeObserver viewTreeObserver = popupAdsWebView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFirst = true;

				@Override
				public void onGlobalLayout() {
					hasShownAd = true;
					if (isFirst == true)
						isFirst = false;
				}
			});

			popupAdsWebView.loadUrl(url);

			ImageView closeImageView = (ImageView) adsView.findViewById(R.id.closeImageView);
			closeImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Any touch event, including the first down, cancels the dialog and consumes
					// the event.
					adsDialog.cancel();
					return true;
				}

			});

			adsDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void showAd(final Activity activity, final String url, final int adsWidth, final int adsHeight) {
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			// 64 pixels are taken from each screen dimension as a margin around the dialog.
			final float dialogWidth = dm.widthPixels - 64;
			final float dialogHeight = dm.heightPixels - 64;

			if (adsDialog != null)
				adsDialog.cancel();

			adsDialog = new Dialog(activity);
			adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			View adsView = inflater.inflate(R.layout.ads_layout, null);
			adsDialog.setContentView(adsView);
			adsDialog.setCancelable(false);

			final WebView popupAdsWebView = (WebView) adsView.findViewById(R.id.adsWebView);
			WebSettings settings = popupAdsWebView.getSettings();
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			setWebView(popupAdsWebView);

			// Links clicked inside the ad are opened in the same WebView
			// instead of an external browser.
			popupAdsWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			// Scale the dialog so the ad fits the screen, rounded down to a
			// multiple of 0.25
			float scale = Math.min(dialogWidth / adsWidth, dialogHeight / adsHeight);  
			// For a 1080x1920 screen and a 320x480 ad, the limits are 1016/320 = 3.175 and
			// 1856/480 ≈ 3.87; the smaller, 3.175, becomes 3.0, so the window is set to 960x1440.
			scale = (float) (scale - (scale % 0.25));
			adsDialog.getWindow().setLayout((int) (adsWidth * scale), (int) (adsHeight * scale));

			ViewTreeObserver viewTreeObserver = popupAdsWebView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFirst = true;

				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					// The listener stays registered, so the flag limits the resize to the first
					// layout pass; setting new layout params triggers further passes.
					if (isFirst == true) {
						isFirst = false;
						hasShownAd = true;
						float scrolledWidth = popupAdsWebView.getWidth() - (popupAdsWebView.getWidth() % 8.0f);
						float scrolledHeight = popupAdsWebView.getHeight() - (popupAdsWebView.getHeight() % 8.0f);

						Log.i("AdUtil", "soso Width: " + String.valueOf(scrolledWidth));
						Log.i("AdUtil", "soso Height: " + String.valueOf(scrolledHeight));

						// Round the WebView size down to a multiple of 8 and center it
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) scrolledWidth, (int) scrolledHeight);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						popupAdsWebView.setLayoutParams(layoutParams);
						// For example, a 957-pixel-wide WebView is trimmed to 952 and, for a
						// 320-pixel ad, gets an initial scale of 297 percent (297.5 cast down).
						popupAdsWebView.setInitialScale((int) ((scrolledWidth / adsWidth) * 100.0f));  
					}
				}
			});

			popupAdsWebView.loadUrl(url);

			ImageView closeImageView = (ImageView) adsView.findViewById(R.id.closeImageView);

			// After the Close button is pressed, the dialog will be dismissed
			closeImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					adsDialog.cancel();
					return true;
				}
			});

			// When the back button is pressed, the dialog will be dismmissed
			adsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
					if (arg1 == KeyEvent.KEYCODE_BACK) {
						adsDialog.cancel();
					}
					// Returning true for every key, not only Back, consumes all key events so none
					// reach the dialog's default handling.
					return true;
				}
			});

			adsDialog.show();
		} catch (Exception ex) {
		}
	}

	/* Use this method to clean up the ads dialog */
	public static void hideAd() {
		// Clearing the field lets the next showAd skip its own cancel.
		if (adsDialog != null) {
			adsDialog.cancel();
			adsDialog = null;
		}
	}

	public static void setWebView(WebView popupAdsWebView) {
		popupAdsWebView.getSettings().setJavaScriptEnabled(true);
		popupAdsWebView.setVerticalScrollBarEnabled(false);
		popupAdsWebView.setHorizontalScrollBarEnabled(false);
	}

	public static void setThumbAd(WebView webView, Activity activity, Integer originalWidth, Integer originalHeight) {
		
		originalWidth = (originalWidth == null) ? 1080 : originalWidth;
		originalHeight = (originalHeight == null) ? 133 : originalHeight;

		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int calculatedAdWidth = dm.widthPixels;
		float originalPercentage =  ((float) originalWidth) / calculatedAdWidth;
		// With the 1080x133 defaults on a 720-pixel-wide screen, the ratio is 1.5 and the height
		// 133/1.5 ≈ 88.7, truncated to 88.
		int calculatedAdHeight = (int)(originalHeight / originalPercentage);
		
		
		// The WebView must already have layout params, or this line throws.
		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		layoutParams.width = calculatedAdWidth;
		layoutParams.height = calculatedAdHeight;
		webView.setLayoutParams(layoutParams);
	
		// Wide viewport with overview mode lets the page zoom out to fit the new width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		setWebView(webView);
	}
	
}
