/*
 * Receives GCM broadcasts and tells the GCM library to pass them to GCMIntentService.
 */
package com.nortera.util;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return "com.nortera.util.GCMIntentService";
	}
}
