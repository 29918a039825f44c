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
		// Looks up app_name in the host app's package, not the SDK's.
		return r.getText(r.getIdentifier("app_name", "string", AppPackageName())).toString();
	}

	public static Context UnityActivityContext() {
		return ISGame.mUnityActivity;
	}

	private static String AppPackageName() {
		return UnityPlayerActivity().getPackageName();
	}
	
	public static int getLayout(String layout_portrait,String layout_land){
		IsLog.d("orientation layout: "+Constants.ORIENTATION);
		// The portrait values (portrait, sensor, reverse and user portrait) load the portrait layout, the
		// landscape ones the landscape layout, and any other, such as sensor or user, follows the screen.
		int o = Constants.ORIENTATION;
		boolean portrait = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
				|| o != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && o != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				&& o != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && o != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				&& UnityPlayerActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		return portrait? ResourceIDHelper.getResidByLayout(layout_portrait):ResourceIDHelper.getResidByLayout(layout_land);
	}
}
