/*
 * Handles cloud-messaging intents passed on by ISGCMBroadcastReceiver, on the service's worker
 * thread. onHandleIntent classifies each message by type, logs send errors and deletions, and
 * turns ordinary messages into a system notification. Afterwards it always releases the receiver's
 * wake lock. Tapping the notification reopens Define's Unity activity when one exists, otherwise
 * the app's launch activity.
 */
package com.ZallaVio.ISGameSDK;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMIntentService extends IntentService {
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private final int NOTIFICATION_ID = 1;
    private static final String TAG = "ZallaVio_GoogldCloudIntentService";
    private NotificationManager mNotiManager;
    
    public ISGCMIntentService() {
        super("ISGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent carries no extras, the isEmpty call below fails, and the catch block only
        // logs it.
        Bundle extras = intent.getExtras();
        try
        {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty())  // has effect of unparcelling Bundle
            {
                /**
                 * Filter messages based on message type; unrecognized types are only logged.
                 * */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                {
                    Log.d(TAG, "Send error: " + extras.toString());
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                {
                    Log.d(TAG,"Delete messages on server: " + extras.toString());
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                {
                    Log.d(TAG, "Received: " + extras.toString());
                    sendNotification(extras);
                }
                else
                {
                    Log.d(TAG, "Else: " + extras.toString());
                }
            }
        }
        catch(Exception ex)
        {
            // Failures are logged and swallowed so that completeWakefulIntent still runs and the
            // wake lock is always released.
            Log.d(TAG, ex.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ISGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle bundle) {
    	
    	if(bundle != null){
	        mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
	        Resources r = getResources();
	        // Looks up "app_name" in the host app's package. If that string resource is missing,
	        // getText throws, and the catch in onHandleIntent ends the message without a
	        // notification.
	        String appname = r.getText( r.getIdentifier("app_name", "string", getApplicationInfo().packageName)).toString();
	        mBuilder.setContentTitle(appname);
	        // Uses the host application's own icon as the small icon.
	        mBuilder.setSmallIcon(getApplicationContext().getApplicationInfo().icon);
	        try{
	            mBuilder.setDefaults(Notification.DEFAULT_ALL);
	        }
	        catch(Exception ex){
	            mBuilder.setDefaults(Notification.DEFAULT_ALL);
	          }
	
	        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	        // The same "message_content" extra fills both the expanded big text and the collapsed
	        // content text.
	        bigTextStyle.bigText(bundle.getString("message_content"));	
			mBuilder.setStyle(bigTextStyle);
	        mBuilder.setContentText(bundle.getString("message_content"));
	        
	        // 點擊通知時開啟 Unity Activity，若不存在則開啟應用程式的啟動 Activity
	    	if(Define.UnityPlayerActivity() != null){
	    		Intent intent = new Intent(Define.UnityPlayerActivity(), Define.UnityPlayerActivity().getClass());
	    		// SINGLE_TOP reuses the activity if it is already on top of its task instead of
	    		// starting another copy.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		
	    		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent, so a
	    		// tap delivers the newest intent.
	    		PendingIntent pIntent = PendingIntent.getActivity(Define.UnityPlayerActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
	    		mBuilder.setContentIntent(pIntent);
	    	}
			else
			{
				PackageManager manager = getPackageManager();
				Intent intent = manager.getLaunchIntentForPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(pIntent);
			}
			
			Notification mNotification = mBuilder.build();
			// AUTO_CANCEL clears the notification once the user taps it.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotiManager.notify(NOTIFICATION_ID, mNotification);
	    }
    }
    
    
}
