/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, not to be had here): a push service is not
 * rebuilt. register() gives this app a registration id of its own; pushes are GCM broadcasts sent to
 * the app's receiver (as a test does), whose type getMessageType() reads as GCM does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** One registration id per app install and sender, kept in the app's preferences. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String key = "gcm-stand-in-" + senderIds[0];
		String id = context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE).getString(key, null);
		if (id == null) {
			id = senderIds[0] + ":" + UUID.randomUUID();
			context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE).edit().putString(key, id).commit();
		}
		return id;
	}

	/** A pushed message's type ("gcm" unless it says otherwise); null for anything else, such as a registration reply. */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
