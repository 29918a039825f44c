/*
 * Static helpers that reach the host activity stored in ISGame.mUnityActivity for its package
 * name, app name and resources. getLayout chooses between a portrait and a landscape layout
 * resource, and the dialogs call it with two layout names to receive the id of one of them.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

class Define {
	public static String PushAction() {
		// No separator is inserted: "com.ZallaVio.ISGameSDK" plus "com.example.game" gives
		// "com.ZallaVio.ISGameSDKcom.example.game".
		return String.format("%s%s", Define.class.getPackage().getName(), AppPackageName());
	}

	public static Activity UnityPlayerActivity() {
		return ISGame.mUnityActivity;
	}

	public static String AppName() {
		Resources r = UnityPlayerActivity().getResources();
		// Looks up the string resource named app_name in the host app's package, not in this SDK's
		// package.
		return r.getText(r.getIdentifier("app_name", "string", AppPackageName())).toString();
	}

	public static Context UnityActivityContext() {
		return ISGame.mUnityActivity;
	}

	private static String AppPackageName() {
		return UnityPlayerActivity().getPackageName();
	}
	
	/**
	 * A fixed portrait or landscape value in Constants.ORIENTATION overrides the screen; for
	 * example, SENSOR_LANDSCAPE returns layout_land even on a portrait screen.
	 */
	public static int getLayout(String layout_portrait,String layout_land){
		IsLog.d("orientation layout: "+Constants.ORIENTATION);
		boolean portrait;
		switch (Constants.ORIENTATION) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
			portrait = true;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			portrait = false;
			break;
		default:
			// Any other value, such as sensor or user, follows the screen.
			portrait = UnityPlayerActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		}
		return portrait? ResourceIDHelper.getResidByLayout(layout_portrait):ResourceIDHelper.getResidByLayout(layout_land);
	}
}
