// Stand-in for the Facebook SDK 3 session (a sign-in service that can't be reached here).
// openForPublish starts the provider's sign-in screen for a result; the screen's answer, handed to
// onActivityResult, opens the session with its access_token or closes it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each state change runs the open request's callback at once, and onActivityResult answers false
 * until openForPublish has run.
 */
public class Session {

	static final int REQUEST_CODE = 0xface;
	private static Session activeSession;

	private OpenRequest request;
	private SessionState state = SessionState.CREATED;
	private String accessToken = "";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {
		/**
		 * The context is ignored here, whereas the Facebook SDK's builder reads the app id from
		 * it.
		 */
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForPublish(OpenRequest openRequest) {
		request = openRequest;
		report(SessionState.OPENING, null);
		Intent signIn = new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(signIn, REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || request == null) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra("access_token");
		if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
			accessToken = token;
			report(SessionState.OPENED, null);
		} else {
			accessToken = "";
			report(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in was cancelled or failed"));
		}
		return true;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	private void report(SessionState newState, Exception exception) {
		state = newState;
		if (request.callback != null) {
			request.callback.call(this, newState, exception);
		}
	}
}
