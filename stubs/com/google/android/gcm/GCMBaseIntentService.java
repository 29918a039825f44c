// Stand-in for the old GCM client library's service (a push service not available here):
// it hands REGISTRATION and RECEIVE intents to the four callbacks. A RECEIVE intent with a
// message_type (send_error, deleted_messages) is GCM's own notice: it is only logged.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else {
				onError(this, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			String messageType = intent.getStringExtra("message_type");
			if (messageType != null) {
				Log.i("GCMBaseIntentService", "GCM notice: " + messageType);
			} else {
				onMessage(this, intent);
			}
		}
	}
}
