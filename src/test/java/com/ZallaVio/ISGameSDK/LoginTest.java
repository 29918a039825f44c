/*
 * Covers the login flows that the Unity Login command starts: the four-button dialog, quick guest
 * login, account login with its device check, Facebook and Weibo sign-in, and relogin with a
 * stored key. Each flow is judged by three things: the posts it sends to App.server, the dialogs
 * and alerts it leaves showing, and the single completion message to Unity. That message's payload
 * is the login code, which the SDK also returns from getCode.
 */
package com.ZallaVio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ZallaVio.RunningGod.App;
import com.ZallaVio.RunningGod.MainActivity;
import com.ZallaVio.RunningGod.Ui;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = App.launch();
		// Emptied so that codeSentToUnity sees only messages caused by this test.
		App.unityMessages();
	}

	private void login() {
		// An empty key means there is no stored login, so the login dialog opens.
		activity.isGameUnityExtension("Login", "");
		App.settle();
	}

	/**
	 * Asserts that exactly one message reached Unity and returns the text between the completion
	 * prefix and the final character. A message ending in (abc) yields abc.
	 */
	private String codeSentToUnity() {
		List<String> told = App.unityMessages();
		assertEquals(1, told.size());
		String prefix = "ISGameResponseHandler.onISGameResonseComplete(";
		assertTrue(told.get(0), told.get(0).startsWith(prefix));
		return told.get(0).substring(prefix.length(), told.get(0).length() - 1);
	}

	private void accountLogin(String username, String password) {
		login();
		// Opens the account form from the login dialog, fills both fields and submits, leaving the
		// outcome on screen.
		Ui.click("btn_login_isgame");
		Ui.type("ETIsGameAcc", username);
		Ui.type("ETIsGamePWD", password);
		Ui.click("btn_signin_login");
	}

	@Test
	public void loginWithoutKeyShowsTheFourButtonsInPortraitAndIgnoresBack() {
		login();
		DialogLogin dialog = (DialogLogin) App.dialog();
		for (String button : new String[] { "btn_login_fb", "btn_login_weibo", "btn_login_isgame", "btn_login_fast" }) {
			assertNotNull(button, Ui.view(button));
		}
		LinearLayout layout = (LinearLayout) Ui.view("btn_login_fb").getParent();
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		// The login dialog ignores back and keeps showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void quickLoginSendsTheGuestCodeToUnity() {
		login();
		Ui.click("btn_login_fast");
		String code = codeSentToUnity();
		// One guest post per quick login. The code Unity gets matches getCode, and the login
		// activity finishes.
		assertEquals(1, Ui.posts("login_sdkguest.html").size());
		assertEquals(code, ISGame.getInstance(activity).getCode());
		assertTrue(ISGame.getActivity().isFinishing());

		login();
		Ui.click("btn_login_fast");
		List<Map<String, String>> guests = Ui.posts("login_sdkguest.html");
		// The second quick login posts the same guest password as the first, so the guest
		// credentials are reused rather than regenerated.
		assertEquals(guests.get(0).get("password"), guests.get(1).get("password"));
	}

	@Test
	public void accountLoginOpensBindingAndAWrongPasswordReopensTheFilledForm() {
		// Correct credentials post the username to login_check and open the ISGame binding dialog.
		accountLogin("小明", "secret");
		assertEquals("小明", Ui.lastPost("login_check.html").get("username"));
		assertTrue(App.dialog() instanceof DialogBindingISGame);

		accountLogin("小明", "wrong");
		assertEquals("登入失敗: wrong username or password", Ui.alert());
		// Confirming the failure alert reopens the account form with both fields still filled.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("小明", ((EditText) Ui.view("ETIsGameAcc")).getText().toString());
		assertEquals("wrong", ((EditText) Ui.view("ETIsGamePWD")).getText().toString());

		Ui.click("btn_signin_back");
		assertTrue(App.dialog() instanceof DialogLogin);
	}

	@Test
	public void aNewDeviceIsConfirmedWithTheEarlierDevice() {
		accountLogin("bob", "pw");
		// A changed advertising id makes the next login come from another device. The SDK then
		// asks for confirmation, naming the device by model and product, and confirming posts one
		// login_code request.
		String firstDevice = Constants.ADVERTISING_ID;
		Constants.ADVERTISING_ID = "another-device";
		accountLogin("bob", "pw");
		String message = Ui.alert();
		assertTrue(message, message.contains(android.os.Build.MODEL + "\n" + android.os.Build.PRODUCT));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, Ui.posts("login_code.html").size());
		assertTrue(App.dialog() instanceof DialogBindingISGame);

		// Returning to the first id brings up the confirmation again. Declining it goes back to
		// the account form with the username kept.
		Constants.ADVERTISING_ID = firstDevice;
		accountLogin("bob", "pw");
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("bob", ((EditText) Ui.view("ETIsGameAcc")).getText().toString());
	}

	/**
	 * Clicks a provider button, keeps the sign-in activity it started, and answers that activity's
	 * outside request with the given result and token.
	 */
	private Activity signIn(String button, int resultCode, String token) {
		Ui.click(button);
		Activity signInActivity = App.top();
		Ui.answer(resultCode, new Intent().putExtra("access_token", token));
		return signInActivity;
	}

	@Test
	public void facebookAndWeiboLoginTellUnityTheCodeAfterOk() {
		String[][] providers = { { "btn_login_fb", "fb_guest.html" }, { "btn_login_weibo", "weibo_guest.html" } };
		for (String[] provider : providers) {
			login();
			signIn(provider[0], Activity.RESULT_OK, "token-" + provider[0]);
			Map<String, String> post = Ui.lastPost(provider[1]);
			assertEquals("token-" + provider[0], post.get("access_token"));
			// The success alert has an empty title, hence the leading colon. Unity hears nothing
			// until the alert is confirmed.
			assertEquals(": 登入成功!", Ui.alert());
			assertTrue(App.unityMessages().isEmpty());
			Ui.press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(ISGame.getInstance(activity).getCode(), codeSentToUnity());
		}
	}

	@Test
	public void aCancelledSignInReturnsToTheLoginDialog() {
		for (String button : new String[] { "btn_login_fb", "btn_login_weibo" }) {
			login();
			// A cancelled result with no token finishes the sign-in activity and returns to the
			// login dialog.
			Activity signInActivity = signIn(button, Activity.RESULT_CANCELED, null);
			assertTrue(signInActivity.isFinishing());
			assertTrue(App.dialog() instanceof DialogLogin);
		}
		// Neither cancellation may post to any page ending in _guest.html.
		assertTrue(App.server.posts.stream().noneMatch(p -> p.get("page").endsWith("_guest.html")));
	}

	@Test
	public void accountBindingThroughFacebookOrWeiboSendsTheAccountAndTellsUnityAtOnce() {
		String[][] providers = { { "facebook_login_icon_button", "fb_guest.html" },
				{ "weibo_login_icon_button", "weibo_guest.html" } };
		for (String[] provider : providers) {
			accountLogin("carol", "pw");
			// Signing in from the binding dialog after an account login posts that account's
			// username and password to the provider's page. Unity then gets the code at once, with
			// no alert.
			signIn(provider[0], Activity.RESULT_OK, "token-carol");
			Map<String, String> post = Ui.lastPost(provider[1]);
			assertEquals("carol", post.get("username"));
			assertEquals("pw", post.get("password"));
			assertEquals(ISGame.getInstance(activity).getCode(), codeSentToUnity());
		}
	}

	@Test
	public void loginWithAKeyRelogsInAndAnUnknownKeyFallsBackToTheLoginDialog() {
		login();
		Ui.click("btn_login_fast");
		String code = codeSentToUnity();

		// Handing the code back as the key triggers relogin: the key is posted to
		// login_sdkrelogin_json and Unity receives a new, non-empty code.
		activity.isGameUnityExtension("Login", code);
		App.settle();
		assertEquals(code, Ui.lastPost("login_sdkrelogin_json.html").get("key"));
		String newCode = codeSentToUnity();
		assertTrue(!newCode.equals(code) && !newCode.isEmpty());

		// A key the server rejects shows an alert. Confirming it falls back to the login dialog
		// without messaging Unity.
		activity.isGameUnityExtension("Login", "unknown-key");
		App.settle();
		assertEquals("登入失敗: the login key is not valid", Ui.alert());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.dialog() instanceof DialogLogin);
		assertTrue(App.unityMessages().isEmpty());
	}
}
