// Stand-in for the Weibo SDK's single sign-on (a sign-in service that can't be reached here):
// authorize starts the provider's screen for a result, and authorizeCallBack hands a RESULT_OK
// answer's extras to onComplete and anything else to onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	static final int REQUEST_CODE = 0x5eb0;
	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent signIn = new Intent("com.sina.weibo.sdk.action.SSO").putExtra("appKey", auth.getAppKey());
		activity.startActivityForResult(signIn, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
