/*
 * Reads and sends Google Analytics v3 event and screen-view hits through one shared tracker.
 * getInstance lazily creates a single manager and, with it, the static GoogleAnalytics handle from
 * the application context. Each tracking method fetches the tracker through getInstance before
 * sending, and every hit carries its extra string in custom dimension 1.
 */
package com.dorvarix.android.flip.ez.util;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public final class GoogleAnalyticsManager {
	private static final String TAG = "GoogleAnalyticsManager";

	private static GoogleAnalyticsManager gaManager = null;

	/**
	 * Assigned only inside getInstance, so getDefaultTracker needs getInstance to have run at
	 * least once.
	 */
	private static GoogleAnalytics ga = null;

	private Context context;

	public GoogleAnalyticsManager(Context c) {
		this.context = c;
	}

	/**
	 * The first Context passed is kept; later calls return that same manager whatever Context they
	 * pass.
	 */
	public static synchronized GoogleAnalyticsManager getInstance(Context ctx) {
		if (gaManager == null) {
			Log.d(TAG, "Create GA");
			gaManager = new GoogleAnalyticsManager(ctx);
			ga = GoogleAnalytics.getInstance(ctx.getApplicationContext());
		}

		return gaManager;
	}

	public Tracker getDefaultTracker() {
		return ga.getTracker("UA-XXXXXXXX-4");
	}
	
	public void trackEvent(String category, String action, String label, String customDimension ) {
		GoogleAnalyticsManager gaManager = GoogleAnalyticsManager.getInstance(context);
        Tracker v3Tracker = gaManager.getDefaultTracker();
        
        // The event value is left null; only category, action, label and the dimension are filled.
        v3Tracker.send(MapBuilder.createEvent(category, action, label, null)
            .set(Fields.customDimension(1), customDimension)
            .build());
	}
	
	public void trackSreen(String screenName , String customDimension ) {
		GoogleAnalyticsManager gaManager = GoogleAnalyticsManager.getInstance(context);
        Tracker v3Tracker = gaManager.getDefaultTracker();
        // Setting the screen name on the tracker, not on the hit, keeps it for later hits from
        // that tracker too.
        v3Tracker.set( "&cd", screenName );
        v3Tracker.send(MapBuilder.createAppView()
            .set(Fields.customDimension(1), customDimension)
            .build());
	}
}
