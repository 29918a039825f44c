/*
 * Writes debug messages to Logcat under the fixed tag iSGame; d() with no argument logs an empty
 * message.
 */
package com.ZallaVio.ISGameSDK;

import android.util.Log;

class IsLog {

	public static void d(){
		write("");
	}
	
	public static void d(String log) {
		write(log);
	}

	private static void write(String log) {
		Log.d("iSGame", log);
	}
}
