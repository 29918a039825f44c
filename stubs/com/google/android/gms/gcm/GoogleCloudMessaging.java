// Stand-in for Google Cloud Messaging in Google Play services (a push service not available here):
// registration gives an id generated once; a message's type is its own, or a plain message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging instance;
	private static String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0].isEmpty()) {
			throw new IllegalArgumentException("No sender id");
		}
		if (registrationId == null) {
			registrationId = "gcm-" + UUID.randomUUID();
		}
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
