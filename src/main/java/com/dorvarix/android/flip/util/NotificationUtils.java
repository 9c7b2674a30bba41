/*
 * Cancels the notification with the given id through the system notification manager; the id must
 * match the one it was posted with.
 */
package com.dorvarix.android.flip.util;

import android.app.NotificationManager;
import android.content.Context;

public  class NotificationUtils  {

	public static void removeNotification(int notificationId, Context mContext){
		NotificationManager mnotiManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
			mnotiManager.cancel(notificationId);
	}
}
