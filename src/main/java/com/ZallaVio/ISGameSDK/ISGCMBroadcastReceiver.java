package com.ZallaVio.ISGameSDK;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes GCM's message broadcast and hands it to ISGCMIntentService under a wake lock, which the
 * service releases with completeWakefulIntent.
 */
public class ISGCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), ISGCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
