// Stand-in for the Weibo SDK's access token (a sign-in service that can't be reached here):
// a token is valid when it is not empty.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private final String token;

	private Oauth2AccessToken(String token) {
		this.token = token == null ? "" : token;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		return new Oauth2AccessToken(values == null ? null : values.getString("access_token"));
	}

	public boolean isSessionValid() {
		return !token.isEmpty();
	}

	public String getToken() {
		return token;
	}
}
