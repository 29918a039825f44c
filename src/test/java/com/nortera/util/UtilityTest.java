/*
 * Exercises UnityUtil, GCMActivity and the GCM receiver through a launched MainActivity. The areas
 * covered are registration, unregistration, messages turned into notifications and badges, yes/no
 * and timed panel dialogs, the loading view, phone and network queries, the quit dialog, WebView
 * dialogs and their close reports, installed-app checks, SMS, the contact list and the debug
 * switch. Replies to Unity are read from App.unityMessages, which setup empties so each test
 * compares exact lists.
 */
package com.nortera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ZallaVio.RunningGod.App;
import com.ZallaVio.RunningGod.MainActivity;
import com.ZallaVio.RunningGod.Ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	private static final String PACKAGE = "com.ZallaVio.RunningGod";
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = App.launch();
		// Gives UnityUtil the activity that its static calls in each test work against.
		UnityUtil.Instantiate(activity);
		App.unityMessages();
	}

	@Test
	public void gcmRegistrationUnregistrationAndMessagesReachUnityAndTheNotificationBar() {
		UnityUtil.GCMRegisterDevice(activity, "YOUR_GCM_SENDER_ID");
		App.settle();
		List<String> told = App.unityMessages();
		assertEquals(1, told.size());
		// Registration reports the new id to Unity through setDeviceToken, with a gcm- prefixed
		// token.
		assertTrue(told.get(0), told.get(0).matches("NativeListener\\.setDeviceToken\\(gcm-.+\\)"));

		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(PACKAGE)
				.putExtra("unregistered", "old-id"));
		App.settle();
		assertEquals(Arrays.asList("NativeListener.setReleaseDeviceToken(old-id)"), App.unityMessages());

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(PACKAGE)
				.putExtra("Msg", "Come back!").putExtra("TikerMsg", "News").putExtra("packageName", PACKAGE);
		// While the app itself is the top task, an incoming message posts no notification.
		Ui.topTask(PACKAGE);
		activity.sendBroadcast(message);
		App.settle();
		assertEquals(null, notifications.getNotification(0));

		Ui.topTask("com.other.app");
		// With another app on top, a send_error message is only logged under GCMBaseIntentService,
		// with no notification and no badge of 1.
		activity.sendBroadcast(new Intent(message).putExtra("message_type", "send_error"));
		App.until(() -> !ShadowLog.getLogsForTag("GCMBaseIntentService").isEmpty(), 2000);
		assertEquals(null, notifications.getNotification(0));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.noneMatch(i -> i.getIntExtra("badge_count", 0) == 1));

		// The plain message, with another app on top, posts notification 0 with TikerMsg as ticker
		// and Msg as text, and broadcasts a badge count of 1 for MainActivity.
		activity.sendBroadcast(message);
		assertTrue(App.until(() -> notifications.getNotification(0) != null, 2000));
		Notification notification = notifications.getNotification(0);
		assertEquals("News", notification.tickerText.toString());
		assertEquals("Come back!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("badge_count", 0) == 1).findFirst().get();
		assertEquals(PACKAGE + ".MainActivity", badge.getStringExtra("badge_count_class_name"));

		// With an empty task list the app is not on top, so the message is notified again.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		activity.getSystemService(NotificationManager.class).cancelAll();
		activity.sendBroadcast(message);
		assertTrue(App.until(() -> notifications.getNotification(0) != null, 2000));
	}

	/**
	 * Starts GCMActivity with the given viewType and button labels. A null label is passed as a
	 * null extra.
	 */
	private GCMActivity gcmActivity(String viewType, String yes, String no) {
		Intent intent = new Intent(activity, GCMActivity.class).putExtra("viewType", viewType).putExtra("Title", "Event")
				.putExtra("Msg", "Double coins today").putExtra("Url", "https://example.org/event")
				.putExtra("packageName", PACKAGE).putExtra("Yes", yes).putExtra("No", no);
		return Robolectric.buildActivity(GCMActivity.class, intent).setup().get();
	}

	@Test
	public void gcmActivityAsksYesOrNoAndShowsAPanelThatClosesItself() throws Exception {
		// viewType 1 shows an alert of Title and Msg. Its positive button opens Url outside the
		// app and finishes the activity.
		GCMActivity asked = gcmActivity("1", "Go", "Later");
		assertEquals("Event: Double coins today", Ui.alert());
		AlertDialog alert = (AlertDialog) App.dialog();
		assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://example.org/event", App.outside.get(0).getDataString());
		assertTrue(asked.isFinishing());

		// With No missing, the positive button reads Yes even though Go was passed. The negative
		// button finishes without opening anything, so outside still holds one intent.
		GCMActivity defaults = gcmActivity("1", "Go", null);
		assertEquals("Yes", ((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(defaults.isFinishing());
		assertEquals(1, App.outside.size());

		// viewType 2 shows a text panel in which only the title is bold. It stays open at first
		// and finishes itself before the 3300 ms sleep ends.
		GCMActivity panel = gcmActivity("2", null, null);
		TextView text = (TextView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Icon Event\nDouble coins today", text.getText().toString());
		Spanned shown = (Spanned) text.getText();
		StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals("Event", shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString());
		assertFalse(panel.isFinishing());
		Thread.sleep(3300);
		assertTrue(panel.isFinishing());
	}

	@Test
	public void loadingPhoneNetworkAndQuitDialogAnswerUnity() {
		UnityUtil.startLoading();
		// startLoading shows the loading view with a drawable, and hideLoading makes it INVISIBLE.
		assertEquals(View.VISIBLE, UnityUtil.loadingView.getVisibility());
		assertNotEquals(null, UnityUtil.loadingView.getDrawable());
		UnityUtil.hideLoading();
		assertEquals(View.INVISIBLE, UnityUtil.loadingView.getVisibility());

		shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("0987654321");
		assertEquals("0987654321", UnityUtil.GetPhoneNumber());
		assertTrue(UnityUtil.isOnline());

		for (String answer : new String[] { "Yes", "No" }) {
			// Asking again while the quit dialog shows reuses the same dialog. The chosen button
			// is reported to Unity through eventResultListener as Yes or No.
			UnityUtil.AppQuitDialog("Quit the game?");
			Dialog quit = App.dialog();
			assertEquals(": Quit the game?", Ui.alert());
			UnityUtil.AppQuitDialog("Quit the game?");
			assertTrue(quit == App.dialog());
			Ui.press(answer.equals("Yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
			assertEquals(Arrays.asList("NativeListener.eventResultListener(" + answer + ")"), App.unityMessages());
		}
	}

	/**
	 * Returns the first direct child of the dialog's content frame that has the given type, or
	 * null if there is none.
	 */
	private static <T extends View> T find(Class<T> type) {
		FrameLayout content = App.dialog().findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void webViewsOpenTheirPageAndTellUnityHowTheyClosed() {
		// With the last argument false, closing reports setWebViewClose() with no argument.
		UnityUtil.showWebView("https://example.org/notice", 800, 600, "app_icon", 80, 80, false);
		assertEquals("https://example.org/notice", shadowOf(find(WebView.class)).getLastLoadedUrl());
		find(Button.class).performClick();
		assertEquals(Arrays.asList("NativeListener.setWebViewClose()"), App.unityMessages());

		// With it true, a checkbox appears, and ticking it before closing makes the report carry
		// True.
		UnityUtil.showWebView("https://example.org/notice", 800, 600, "app_icon", 80, 80, true);
		find(CheckBox.class).performClick();
		find(Button.class).performClick();
		assertEquals(Arrays.asList("NativeListener.setWebViewClose(True)"), App.unityMessages());

		UnityUtil.showBillingWebView("https://example.org/pay", "item=1", 800, 600, "app_icon", 80, 80, false);
		Dialog dialog = App.dialog();
		shadowOf(find(WebView.class)).setCanGoBack(true);
		// Back on the billing WebView steps back while there is history. Otherwise it closes the
		// dialog and reports close.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(find(WebView.class)).getGoBackInvocations());
		shadowOf(find(WebView.class)).setCanGoBack(false);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("NativeListener.setWebViewClose(close)"), App.unityMessages());
	}

	@Test
	public void hackingAppsTimeSmsContactsAndDebugSwitch() {
		// CheckHackingApp is true when any listed package is installed; it was false before
		// com.cheat.engine was installed.
		assertFalse(UnityUtil.CheckHackingApp(activity, new String[] { "com.cheat.engine" }));
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.engine";
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		assertTrue(UnityUtil.CheckHackingApp(activity, new String[] { "com.other", "com.cheat.engine" }));

		assertTrue(UnityUtil.getNativeTime().endsWith(" GMT"));

		// sendSMS starts a VIEW intent of the mms-sms type, carrying the text as sms_body.
		UnityUtil.sendSMS("Join me!");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Join me!", sms.getStringExtra("sms_body"));

		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// The provider is registered under the contacts authority. In the result, name and number
		// are joined by |&| and rows by newlines.
		assertEquals("Ann|&|0911\nBob|&|0922", UnityUtil.getPhoneBookUserList());

		// With debug off, PrintDebug writes nothing under the UNEFunction tag.
		UnityUtil.DebugOn(false);
		UnityUtil.PrintDebug("hidden");
		assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("UNEFunction").stream()
				.filter(item -> item.msg.equals("hidden")).toList());
	}

	/** The phone's contacts, already in the order asked for. */
	public static class Contacts extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Columns follow the caller's projection: if data1 is asked for first, the number
			// comes first, otherwise the name, so the rows fit either order.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
			String[][] rows = { { "0911", "Ann" }, { "0922", "Bob" } };
			for (String[] row : rows) {
				cursor.addRow(projection[0].equals("data1") ? row : new String[] { row[1], row[0] });
			}
			return cursor;
		}

		/**
		 * Only query matters to these tests; the other provider methods return neutral values.
		 */
		public boolean onCreate() { return true; }
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}
}
