// Stand-in for the Weibo SDK's app authorization settings (a sign-in service that can't be reached here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	final String appKey;
	final String redirectUri;
	final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUri, String scope) {
		this.appKey = appKey;
		this.redirectUri = redirectUri;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}
}
