/*
 * Drives the SDK's binding, feedback, announcement, activity and layout-orientation behaviour
 * through MainActivity's Unity entry point under Robolectric, then checks the dialogs, server
 * posts, loaded URLs and Unity messages that follow. Each test starts from a freshly launched
 * activity. The binding helper calls App.settle after each command so that posted work and dialogs
 * exist before the assertions run. Ui resolves ids against the showing dialog, or else the top
 * activity, so each click acts on the screen the previous step left open.
 */
package com.ZallaVio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZallaVio.RunningGod.App;
import com.ZallaVio.RunningGod.MainActivity;
import com.ZallaVio.RunningGod.Ui;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindingAndPagesTest {

	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = App.launch();
		// The result is discarded so that later unityMessages calls, which are compared as exact
		// lists, hold only the messages this test causes.
		App.unityMessages();
	}

	private void binding(String uid) {
		activity.isGameUnityExtension("Binding", uid);
		App.settle();
	}

	@Test
	public void guestBindingThroughFacebookOrWeiboThenBindingAgainShowsItBound() {
		String[] buttons = { "facebook_login_icon_button", "weibo_login_icon_button" };
		// Runs the same scenario once per provider, with distinct uids guest-uid-0 and
		// guest-uid-1, so the second round also shows that binding the first uid left the second
		// unbound.
		for (int i = 0; i < buttons.length; i++) {
			String uid = "guest-uid-" + i;
			binding(uid);
			assertTrue(App.dialog() instanceof DialogBindingGuest);
			Ui.click(buttons[i]);
			// Answers the sign-in screen that the button opened with an OK result carrying the
			// token, as the provider would.
			Ui.answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "bind-token-" + i));
			assertEquals(uid, Ui.lastPost("guestbinding.html").get("uid"));
			assertTrue(App.dialog() instanceof DialogBindingSuccess);
			String username = ((TextView) Ui.view("tv_success_username")).getText().toString();
			assertFalse(username.isEmpty());
			Ui.click("back_button");
			// Leaving the success dialog is what reports the binding to Unity, as exactly one
			// completion message.
			assertEquals(Arrays.asList("ISGameResponseHandler.onISGameResonseComplete(BindingSucess)"), App.unityMessages());

			// Binding an already bound uid skips the provider choice and shows the success dialog
			// with the same username, and closing it then reports BindingFail.
			binding(uid);
			assertEquals(username, ((TextView) Ui.view("tv_success_username")).getText().toString());
			Ui.click("back_button");
			assertEquals(Arrays.asList("ISGameResponseHandler.ISGameResonseError(BindingFail)"), App.unityMessages());
		}
	}

	@Test
	public void bindingBackClosesTheLaunchActivity() {
		binding("guest-uid-back");
		// The activity hosting the binding dialog. Back must finish it without sending Unity any
		// message.
		Activity launch = ISGame.getActivity();
		Ui.click("back_button");
		assertTrue(launch.isFinishing());
		assertTrue(App.unityMessages().isEmpty());
	}

	@Test
	public void bindingAnEmptyUidDoesNothingFromUnityAndIsRefusedByTheServer() {
		// An empty uid from Unity opens no dialog and never asks the server for the binding state.
		// Calling startBinding directly with the same empty uid reaches the server and shows its
		// refusal as an alert.
		binding("");
		assertNull(App.dialog());
		assertTrue(Ui.posts("guestbinding_checkbinding.html").isEmpty());

		ISGame.getInstance(activity).startBinding("");
		App.settle();
		assertEquals("綁定狀態: uid錯誤", Ui.alert());
	}

	private WebView page() {
		return (WebView) Ui.view("isg_webview");
	}

	/**
	 * Hex MD5 of the UTF-8 bytes. Signum 1 keeps the BigInteger positive whatever the top bit, and
	 * %032x pads back any leading zero digits.
	 */
	private static String md5(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, hash));
	}

	@Test
	public void feedbackOpensTheSignedReportPageWhoseButtonsStepBackAndClose() throws Exception {
		activity.isGameUnityExtension("Feedback", "1001");
		App.settle();
		Activity pageActivity = App.top();
		Uri url = Uri.parse(shadowOf(page()).getLastLoadedUrl());
		// The query is stripped so only the page address is compared; ts changes per call, so the
		// parameters are checked one by one.
		assertEquals(Constants.SERVER_ISGAME + "mobile-servicereport.html", url.toString().replaceAll("\\?.*", ""));
		String ts = url.getQueryParameter("ts");
		assertEquals("1001", url.getQueryParameter("uid"));
		// The hash covers client id, uid and the page's own ts, so it is recomputed from the ts
		// read back out of the URL.
		assertEquals(md5(Constants.CLIENT_ID + "1001" + ts), url.getQueryParameter("hash"));
		assertEquals("true", url.getQueryParameter("sdk"));
		assertFalse(page().getSettings().getAllowFileAccess());
		// Links on the SDK server stay in the WebView (false); any other host is handed out (true)
		// and, after settling, is the newest outside intent.
		assertFalse(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), Constants.SERVER_ISGAME + "news.html"));
		assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://elsewhere.example/"));
		App.settle();
		assertEquals("https://elsewhere.example/", App.outside.get(App.outside.size() - 1).getDataString());

		// Toolbar back steps the WebView back while it has history, and finishes the page activity
		// only once it has none.
		shadowOf(page()).setCanGoBack(true);
		Ui.click("tool_bar_back");
		assertEquals(1, shadowOf(page()).getGoBackInvocations());
		assertFalse(pageActivity.isFinishing());
		shadowOf(page()).setCanGoBack(false);
		Ui.click("tool_bar_back");
		assertTrue(pageActivity.isFinishing());

		activity.isGameUnityExtension("Feedback", "1001");
		App.settle();
		// Cancel closes the page at once, leaving MainActivity on top.
		Ui.click("tool_bar_cancel");
		assertTrue(App.top() == activity);
	}

	@Test
	public void announcementAndActivityOpenTheirRedirectPages() {
		List<String> types = Arrays.asList("news", "activity");
		for (String command : new String[] { "Announcement", "Activity" }) {
			activity.isGameUnityExtension(command, "");
			App.settle();
			// Both commands load the same redirect page and differ only in type: news for
			// Announcement, activity for Activity.
			String expected = Constants.SERVER_ISGAME + "api-SdkRedirect.html?client_id=YOUR_CLIENT_ID&type="
					+ types.get(command.equals("Announcement") ? 0 : 1);
			assertEquals(expected, shadowOf(page()).getLastLoadedUrl());
			// Finished by hand so the next command's WebView is the one read.
			App.top().finish();
		}
	}

	@Test
	public void withoutSetOrientationTheScreenChoosesTheLayouts() {
		for (String qualifiers : new String[] { "port", "land" }) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			// With UNSPECIFIED the SDK follows the screen qualifiers: port locks portrait with a
			// vertical button column, and land locks landscape with a horizontal row.
			Constants.ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			ISGame.getInstance(activity).startLogin();
			App.settle();
			boolean portrait = qualifiers.equals("port");
			assertEquals(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
					ISGame.getActivity().getRequestedOrientation());
			LinearLayout layout = (LinearLayout) Ui.view("btn_login_fb").getParent();
			assertEquals(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, layout.getOrientation());
			// Dismissed so the next round's login dialog is the latest one.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}
}
