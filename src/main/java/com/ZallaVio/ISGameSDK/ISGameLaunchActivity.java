/*
 * Reads the type extra to show either DialogLogin with the key or DialogBindingGuest with the uid;
 * any other type shows neither.
 */
package com.ZallaVio.ISGameSDK;

import android.os.Bundle;

public class ISGameLaunchActivity extends ISGameActivity {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String type = this.getIntent().getStringExtra("type");

		if ("login".equals(type)) {
			String key = this.getIntent().getStringExtra("key");
			new DialogLogin(this).show(key);
		} else if ("binding".equals(type)) {
			String uid = this.getIntent().getStringExtra("uid");
			new DialogBindingGuest(this, uid).init();
		}

		// Stored so that ISGame.finish can close this activity later.
		ISGame.mCurActivity = this;
	}
}
