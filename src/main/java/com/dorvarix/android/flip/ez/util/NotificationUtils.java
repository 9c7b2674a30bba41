/*
 * Cancels a posted notification by id through the system NotificationManager; the id must match
 * the one used when it was posted without a tag.
 */
package com.dorvarix.android.flip.ez.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
	public static void removeNotification(int notificationId,Context mContext) {
		NotificationManager mnotiManager;
		mnotiManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mnotiManager.cancel(notificationId);
	}
}
