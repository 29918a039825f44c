// Stand-in for the old GCM client library's receiver (a push service not available here):
// it starts the service that getGCMIntentServiceClassName names with the intent it got.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
