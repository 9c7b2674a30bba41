/*
 * Tracks open activities in one static stack: addActivity pushes, finishActivity removes one,
 * finishAllActivity finishes and empties all, and AppExit just calls it.
 */
package com.dorvarix.android.flip;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the stack of open activities, so that all of them can be finished together.
 */
public class AppManager {

	/**
	 * Static, so the stack lives in the class, not in the singleton instance.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied only after the loop, so the iteration never sees the stack change.
		activityStack.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
	}
}
