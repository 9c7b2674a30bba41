/*
 * Covers the screen with a half-transparent gray window holding a centered spinner, and removes it
 * again. show returns the view it added, and that same view must be passed to hide; it is the only
 * link between the two calls.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingLayer {
	
	public static View show(Context context){
		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout loadingLayer = new LinearLayout(context);
		loadingLayer.addView(progressBar, progressBarLayoutParams);	
		loadingLayer.setGravity(Gravity.CENTER);
		loadingLayer.setBackgroundColor(Color.GRAY);
		
    	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		// The overlay window does not take key focus, and FLAG_ALT_FOCUSABLE_IM flips how it
		// interacts with the input method.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.alpha = 0.5f;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(loadingLayer, layoutParams);
		
		return loadingLayer;
	}
	
	public static void hide(Context context, View loadingLayer){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// removeView throws IllegalArgumentException for a view that is not attached, so hiding
		// twice is silently ignored.
		try {
			wm.removeView(loadingLayer);
        } catch (IllegalArgumentException ex) {

        }
	}
}
