// Stand-in for the Facebook SDK 3 Graph request (a sign-in service that can't be reached here):
// the /me request answers, on the main thread, a user for an open session and null for a closed one.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session != null && session.isOpened()) {
					final String id = Integer.toHexString(session.getAccessToken().hashCode());
					callback.onCompleted(new GraphUser() {
						public String getId() {
							return id;
						}
					}, new Response(null));
				} else {
					callback.onCompleted(null, new Response("session is not open"));
				}
			}
		});
	}
}
