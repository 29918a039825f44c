/*
 * Receives push events from the GCM library and routes them. Registration and unregistration ids
 * go to the Unity side as setDeviceToken and setReleaseDeviceToken messages. An incoming message
 * becomes a status-bar notification unless the target app is already in front. checkActivity turns
 * the top running task and the screen state into a code of 0, 1 or 2, and onMessage acts on that
 * code. showNotification opens the target package's launch activity when tapped and also
 * broadcasts a badge count update.
 */
package com.nortera.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService{
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		UnityUtil.PrintDebug("GCMIntentService()");
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing is sent to Unity.
		UnityUtil.PrintDebug("on_error : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		UnityUtil.PrintDebug("onRegistered : " + registrationId);
		UnityUtil.UnitySendMessage("setDeviceToken",registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		UnityUtil.PrintDebug("onUnregistered : " + registrationId);
		UnityUtil.UnitySendMessage("setReleaseDeviceToken",registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String strTitle = intent.getStringExtra("Title");
		// The Title extra is read and then replaced by a fixed literal, so every notification
		// carries the same title.
		strTitle = "大神別跑";
		
		String strMsg	= intent.getStringExtra("Msg");
		String strPackage= intent.getStringExtra("packageName");
		String tickerMsg = intent.getStringExtra("TikerMsg");
		String strURL	= intent.getStringExtra("Url");
		String strYes	= intent.getStringExtra("Yes");
		String strNo	= intent.getStringExtra("No");
				
		// 0 means the target app is on top, 1 means it is not and the screen is on, 2 means it is
		// not and the screen is off.
		int nType = checkActivity(context, strPackage);

		switch( nType)
		{
			case 0:	// 앱이 실행되어 있는 경우 - 할일 없음
				
				break;
			case 1:	// 앱이 실행중이지 않지만, 폰이 켜져있음
				showNotification(context, strTitle, strMsg, tickerMsg, strPackage);
				break;
			// The screen-off case takes the same path as the screen-on case; with DEFAULT_ALL, the
			// notification's sound, vibration and lights are what alert the user.
			case 2:	// 앱이 실행중이지 않고, 폰이 꺼져 있음
				showNotification(context, strTitle, strMsg, tickerMsg, strPackage);
				break;
		}
	}
	
	private void showActivity( Context context, String strTitle, String strMsg, String strURL,
							String strYes, String strNo, String viewType, String strPackage)
	{
		// Builds the intent GCMActivity.onCreate reads, so viewType must be a numeric string such
		// as "1" or "2". NEW_TASK is required because the context here is a service, not an
		// activity.
		Intent i = new Intent( context, GCMActivity.class );
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_SINGLE_TOP
			| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("Title", strTitle);
		i.putExtra("Msg", strMsg);
		i.putExtra("viewType", viewType);
		i.putExtra("Url", strURL);
		i.putExtra("Yes", strYes);
		i.putExtra("No", strNo);
		i.putExtra("packageName", strPackage);

		context.startActivity(i);
		
		
	}
	private void showNotification(Context context, String strTitle, String strMsg, String tickerMsg, String packageName)
	{	
		// The target package's launch intent; CLEAR_TOP with SINGLE_TOP brings an existing
		// instance forward instead of stacking a new one.
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// With request code 0 and no flags, the system hands back the same PendingIntent for an
		// equal intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		Resources res = getResources();
		 notification.icon = res.getIdentifier(packageName+":drawable/app_icon", null, null);
		notification.defaults = Notification.DEFAULT_ALL;
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = tickerMsg;
		notification.setLatestEventInfo(context, strTitle, strMsg, pendingIntent);
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);
		
		// Badge update with a count of 1; the class name is built from the package, e.g.
		// "com.example.game" gives "com.example.game.MainActivity".
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", packageName+".MainActivity");
        intent.putExtra("badge_count", 1);
        sendBroadcast(intent);
		
	}
	

	
	public  int checkActivity( Context context, String packageName )
	{
		int nType = 0;
		// 실행되어 있는 테스크를 가져옴
		ActivityManager tasks = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry, the top task, is examined. With no task listed, no app runs on top.
		List<ActivityManager.RunningTaskInfo> taskList = tasks.getRunningTasks(10);

		// cn is null when the task list is empty, and runPackage is then an empty string.
		ComponentName cn = taskList.isEmpty() ? null : taskList.get(0).topActivity; 
		String runPackage = cn == null ? "" : cn.getPackageName(); 
		
		// A substring test on the top package name, not an equality test.
		if( runPackage.contains( packageName) )
		{
			nType = 0;
		}
		else
		{
			Boolean bScreenOn = isScreenOn(context);
			if( bScreenOn )
			{
				nType = 1;
			}
			else
			{
				nType = 2;
			}
			
		}
		return nType;
	}
	
	/**
	 * Reads the current screen state from PowerManager; checkActivity uses it to choose between
	 * codes 1 and 2.
	 */
	public boolean isScreenOn(Context context) {
		PowerManager pw = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pw.isScreenOn();
	}
	
	

}
