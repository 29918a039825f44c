/*
 * Checks what launching MainActivity sets up. MainActivity becomes ISGame's listener, the SDK's
 * ORIENTATION constant is left at 1, and a badge broadcast sets the count to zero. The device is
 * also reported to deviceinfo.html twice, first without and then with a push id, and a later
 * BindingMethodBackground adds no further report.
 */
package com.ZallaVio.RunningGod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ZallaVio.ISGameSDK.BindingMethodBackground;
import com.ZallaVio.ISGameSDK.ISGame;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launchingMainActivityStartsTheGameSdkAndClearsTheBadge() throws Exception {
		MainActivity activity = App.launch();

		assertSame(activity, ISGame.mListener);
		// Constants is reached by reflection from outside the SDK package. setAccessible lets
		// getInt read the field regardless of the class's access.
		Field orientation = Class.forName("com.ZallaVio.ISGameSDK.Constants").getField("ORIENTATION");
		orientation.setAccessible(true);
		assertEquals(1, orientation.getInt(null));
		Intent badge = null;
		// Keeps the last badge broadcast sent. If none was sent, badge stays null and the test
		// fails at the next line.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
				badge = intent;
			}
		}
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void theDeviceIsRegisteredOnceWithoutAndOnceWithItsPushId() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("0912345678");
		MainActivity activity = App.launch();
		// Registration posts arrive in the background, so the test waits up to 2000 ms for both.
		assertTrue(App.until(() -> Ui.posts("deviceinfo.html").size() == 2, 2000));

		Map<String, String> first = Ui.posts("deviceinfo.html").get(0);
		Map<String, String> second = Ui.posts("deviceinfo.html").get(1);
		assertEquals("Android", first.get("platform"));
		assertEquals("0912345678", first.get("phone_number"));
		assertFalse(first.get("device_id").isEmpty());
		assertEquals(first.get("device_id"), second.get("device_id"));
		// The first post is sent with an empty push_id. The second repeats the same device_id with
		// a gcm- prefixed id.
		assertEquals("", first.get("push_id"));
		assertTrue(second.get("push_id").startsWith("gcm-"));

		// Constructing BindingMethodBackground again must not send a third registration.
		new BindingMethodBackground(activity);
		App.settle();
		assertEquals(2, Ui.posts("deviceinfo.html").size());
	}
}
