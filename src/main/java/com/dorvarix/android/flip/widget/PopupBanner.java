/*
 * Shows an ad web page in a popup window sized to the screen width and closes it on a timer. The
 * constructor picks a layout from the type string, scales the ad's height to keep its aspect
 * ratio, shows the window, and posts a delayed runnable that dismisses it. The shared dismiss
 * listener clears the show flag however the window closes. Callers can end the banner early
 * through dismissAndStopHandler, which also cancels the pending timer.
 */
package com.dorvarix.android.flip.widget;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dorvarix.android.flip.model.Ad;

public class PopupBanner {
    private static final String TAG = PopupBanner.class.getSimpleName();
    public PopupWebview popupWebview;
    private Handler bannerHandler;
    private Runnable dismissBannerRunnable;
    /**
     * Starts true and turns false from the dismiss listener, whether the timer, the close button
     * or dismissAndStopHandler closed the window.
     */
    private boolean show = true;
    private int xOffSet;
    private int yOffSet;
    /**
     * Only stored and returned here; the dismiss timer uses the ad's display time instead.
     */
    private Integer duration;

    public PopupBanner(String type, final Ad ad, final Context context, final View shownInView,
                       final int xOffSet, final int yOffSet, final int animation) {

        this.xOffSet = xOffSet;
        this.yOffSet = yOffSet;

        // The splash variant falls back to a 768 by 1024 ad and anchors at the top of the view.
        if (type.equals("tablet_splash")) {
            Log.i(TAG, "TABLET_SPLASH url :" + ad.getUrl());

            Integer originalWidth = ad.getWidth();
            Integer originalHeight = ad.getHeight();

            if (originalWidth == null) {
                originalWidth = 768;
            }

            if (originalHeight == null) {
                originalHeight = 1024;
            }

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int adWidth = dm.widthPixels;
            // The ratio of ad width to screen width also scales the height: a 768 by 1024 ad on a
            // 1536 px wide screen gives 0.5, so the height becomes 2048 px.
            float percent = ((float) originalWidth / adWidth);
            int adHeight = (int) (originalHeight / percent);

            // Both flags are TRUE, so the splash gets a close button and is outside-touchable and
            // focusable.
            popupWebview = new PopupWebview(
                    context, Boolean.TRUE, Boolean.TRUE, ad.getUrl(), adWidth, adHeight);
            // An animation of -1 keeps the window's default animation.
            if (animation != -1) {
                popupWebview.setAnimationStyle(animation);
            }

            popupWebview.showAtLocation(shownInView, Gravity.TOP, xOffSet, yOffSet);

            // Dismiss after the ad's display time
            bannerHandler = new Handler();
            dismissBannerRunnable = new Runnable() {
                public void run() {
                    // The check skips the dismiss if the close button or another caller already
                    // closed the window.
                    if (popupWebview.isShowing()) {
                        popupWebview.dismiss();
                    }
                }
            };
            bannerHandler.postDelayed(dismissBannerRunnable, ad.getDisplayTime());
        }
        else if (type.equals("home_bottom") || type.equals("trial_bottom")) {
            Log.i(TAG, "HOME_BOTTOM url :" + ad.getUrl());

            Integer originalWidth = ad.getWidth();
            Integer originalHeight = ad.getHeight();

            if (originalWidth == null) {
                originalWidth = 1080;
            }

            if (originalHeight == null) {
                originalHeight = 133;
            }

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int adWidth = dm.widthPixels;
            // For example, the 1080 by 133 fallback on a 720 px wide screen gives 1.5, so the
            // height is 133 / 1.5 = 88.67, truncated to 88 px.
            float percent = ((float) originalWidth / adWidth);
            int adHeight = (int) (originalHeight / percent);

            popupWebview = new PopupWebview(
                    context, Boolean.FALSE, Boolean.FALSE, ad.getUrl(), adWidth, adHeight);
            if (animation != -1) {
                popupWebview.setAnimationStyle(animation);
            }

            popupWebview.showAtLocation(shownInView, Gravity.BOTTOM, xOffSet, yOffSet);

            // Dismiss after the ad's display time
            bannerHandler = new Handler();
            Log.i(TAG, "HOME_BOTTOM DisplayTime :" + ad.getDisplayTime());
            dismissBannerRunnable = new Runnable() {
                public void run() {
                    if (popupWebview.isShowing()) {
                        Log.i(TAG, "HOME_BOTTOM dismiss ");
                        popupWebview.dismiss();
                    }
                }
            };
            bannerHandler.postDelayed(dismissBannerRunnable, ad.getDisplayTime());
        }

        // Registered after the branches so it covers either layout.
        popupWebview.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                show = false;
            }
        });
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getxOffSet() {
        return xOffSet;
    }

    /**
     * Changes only the stored value; an already shown window is not moved.
     */
    public void setxOffSet(int xOffSet) {
        this.xOffSet = xOffSet;
    }

    public int getyOffSet() {
        return yOffSet;
    }

    public void setyOffSet(int yOffSet) {
        this.yOffSet = yOffSet;
    }

    /**
     * Closes the window and removes the pending runnable so a late timer does not fire. Any
     * exception is logged and swallowed, so callers can call this at any time.
     */
    public void dismissAndStopHandler() {
        try {
            if (popupWebview.isShowing()) popupWebview.dismiss();
            if (bannerHandler != null) bannerHandler.removeCallbacks(dismissBannerRunnable);
        }
        catch (Exception e) {
            Log.e("PopupBanner", e.toString());
        }
    }
}
