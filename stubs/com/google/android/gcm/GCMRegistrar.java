// Stand-in for the old GCM client library (a push service not available here): register answers
// the app with GCM's REGISTRATION broadcast carrying an id generated once.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static String registrationId;

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		Intent registration = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(registration, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + ACTION_REGISTRATION);
		}
	}

	public static synchronized void register(Context context, String... senderIds) {
		if (registrationId == null) {
			registrationId = "gcm-" + UUID.randomUUID();
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", registrationId));
	}
}
