/*
 * Sends GCM receive broadcasts into the app and checks the notification the SDK posts. Error-type
 * messages post nothing. A plain message becomes notification 1, titled with the app name, with
 * text taken from message_content and a tap intent that opens MainActivity. With
 * ISGame.mUnityActivity cleared, the same message replaces notification 1 with one whose intent is
 * a MAIN launch of MainActivity.
 */
package com.ZallaVio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ZallaVio.RunningGod.App;
import com.ZallaVio.RunningGod.MainActivity;
import com.ZallaVio.RunningGod.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Builds a GCM receive intent for the app package. A null type leaves message_type out, which
	 * makes it an ordinary message.
	 */
	private static Intent message(String type) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.ZallaVio.RunningGod")
				.putExtra("message_content", "A new stage is open").putExtra("packageName", "com.ZallaVio.RunningGod");
		return type == null ? intent : intent.putExtra("message_type", type);
	}

	@Test
	public void aGcmMessageIsPostedAsANotificationThatOpensUnityAndErrorsAreOnlyLogged() throws Exception {
		MainActivity activity = App.launch();
		// Makes the app the top running task before any message arrives.
		Ui.topTask("com.ZallaVio.RunningGod");
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		for (String type : new String[] { "send_error", "deleted_messages" }) {
			activity.sendBroadcast(message(type));
			App.settle();
		}
		// Neither send_error nor deleted_messages posts a notification.
		assertEquals(0, notifications.size());

		activity.sendBroadcast(message(null));
		// Messages are handled in the started service rather than in the broadcast call, so the
		// test polls up to 2000 ms.
		assertTrue(App.until(() -> notifications.size() == 1, 2000));
		Notification notification = notifications.getNotification(1);
		assertNotNull(notification);
		assertEquals("RunningGod", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new stage is open", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		ISGame.mUnityActivity = null;
		activity.sendBroadcast(message(null));
		// Waits until notification 1 carries a different intent from before, which shows the
		// second message replaced it under the same id.
		assertTrue(App.until(() -> shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent() != tap, 2000));
		Intent launch = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
	}
}
