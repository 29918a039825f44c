/*
 * Callback passed with each HttpReqTask: done handles a JSON result, and the others supply the
 * Activity, Intent and progress display.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

interface BindingMethod {
	public void done(JSONObject result);
	public Activity getActivity();
	public void showProgressDialop();
	public void dismissProgressDialop();
	public Intent getIntent();
		
}
