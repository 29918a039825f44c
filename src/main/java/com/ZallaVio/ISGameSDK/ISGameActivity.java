/*
 * Base activity that applies the shared Constants.ORIENTATION each time an SDK screen resumes.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;

public class ISGameActivity extends Activity {

	protected void onResume() {
		IsLog.d("setRequestedOrientation = " + Constants.ORIENTATION);
		setRequestedOrientation(Constants.ORIENTATION);
		super.onResume();
	}
}
