/*
 * Singleton entry point of the SDK. It holds the host activity and starts SDK screens through
 * explicit intents. Login and binding open ISGameLaunchActivity with a type extra plus a key or
 * uid, while report, news and activity pages open ISGWebviewActivity. Before login or binding it
 * fills Constants.ORIENTATION from the current display, unless setOrientation already set it;
 * ISGameActivity applies that value on resume. Static fields carry state between activities:
 * mCurActivity is set by the launch activity so finish can close it, and mListener holds the
 * callback target.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

public class ISGame {

	public static Activity mCurActivity;
	public static Activity mUnityActivity;
	private static ISGame mThisInstance = null;
	public static ISGameListener mListener = null;

	/**
	 * Only the first call creates the instance and records its activity; later calls return the
	 * same instance and ignore their argument.
	 */
	public static ISGame getInstance(Activity cur_activity) {
		IsLog.d("get iSGame instance");

		if (mThisInstance == null) {

			mThisInstance = new ISGame(cur_activity);

		}

		return mThisInstance;
	}

	private ISGame(Activity cur_activity) {
		mUnityActivity = cur_activity;

		new BindingMethodBackground(mUnityActivity);

	}

	public void startLogin() {
		startLogin("");
	}

	public void startLogin(String key) {

		// Unspecified means unset. A value from setOrientation wins, and once measured the orientation is
		// not measured again on later rotations.
		if (Constants.ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			Constants.ORIENTATION = getScreenOrientation();
		}

		Intent _Intent = new Intent();
		// ISGameLaunchActivity.onCreate uses the type extra to choose what to show, and it reads
		// the key extra only for login.
		_Intent.putExtra("type", "login");
		_Intent.putExtra("key", key);
		_Intent.setClassName(mUnityActivity,
				"com.ZallaVio.ISGameSDK.ISGameLaunchActivity");
		mUnityActivity.startActivity(_Intent);
	}

	public void setOrientation(int orientantion) {
		Constants.ORIENTATION = orientantion;
	}

	public String getCode() {
		return HttpReqTask.getResponse();
	}

	public void startBinding(String uid) {

		if (Constants.ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			Constants.ORIENTATION = getScreenOrientation();
		}

		Intent _Intent = new Intent();
		_Intent.putExtra("type", "binding");
		_Intent.putExtra("uid", uid);
		_Intent.setClassName(mUnityActivity,
				"com.ZallaVio.ISGameSDK.ISGameLaunchActivity");
		mUnityActivity.startActivity(_Intent);
	}

	public void startReport(String uid) {

		// Unlike login and binding, the web pages open without resolving the orientation first.
		Intent _Intent = new Intent();
		_Intent.putExtra("type", "report");
		_Intent.putExtra("uid", uid);
		_Intent.setClassName(mUnityActivity,
				"com.ZallaVio.ISGameSDK.ISGWebviewActivity");
		mUnityActivity.startActivity(_Intent);
	}

	public void showPageNews() {

		Intent _Intent = new Intent();
		_Intent.putExtra("page", "news");
		_Intent.setClassName(mUnityActivity,
				"com.ZallaVio.ISGameSDK.ISGWebviewActivity");
		mUnityActivity.startActivity(_Intent);
	}

	public void showPageAct() {

		Intent _Intent = new Intent();
		_Intent.putExtra("page", "activity");
		_Intent.setClassName(mUnityActivity,
				"com.ZallaVio.ISGameSDK.ISGWebviewActivity");
		mUnityActivity.startActivity(_Intent);
	}

	public void setListener(ISGameListener listener) {
		mListener = listener;
	}

	public void debug() {
		Constants.DEBUG = true;
	}

	public static Activity getActivity() {
		return mCurActivity;
	}

	/**
	 * mCurActivity is assigned in ISGameLaunchActivity.onCreate, so this needs that activity to
	 * have been created first.
	 */
	public static void finish() {
		IsLog.d("IsGameActivity closed!");
		mCurActivity.finish();
	}

	/**
	 * Maps the display rotation to a screen orientation constant, using the pixel size to tell
	 * whether the device's natural orientation is portrait.
	 */
	private int getScreenOrientation() {
		int rotation = mUnityActivity.getWindowManager().getDefaultDisplay()
				.getRotation();
		
		DisplayMetrics dm = new DisplayMetrics();
		mUnityActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		
		// Device whose natural orientation is portrait
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) && width > height) {
			
			// Example: a phone at rotation 0 reporting 1080x1920 has height greater than width, so
			// it takes this branch and gets PORTRAIT; turned to rotation 90 it reports 1920x1080
			// and gets LANDSCAPE.
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				IsLog.d("Unknown screen orientation. Defaulting to " +
						"portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			// Reached by natural-landscape devices and by square screens, where width equals
			// height. For example, a tablet at rotation 0 reporting 1280x800 gets LANDSCAPE, and
			// at rotation 90 reporting 800x1280 gets PORTRAIT.
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				IsLog.d("Unknown screen orientation. Defaulting to " +
						"landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		
		IsLog.d("get orientation = " + orientation);
		
		return orientation;
	}
}
