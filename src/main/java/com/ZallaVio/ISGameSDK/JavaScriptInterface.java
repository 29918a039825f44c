package com.ZallaVio.ISGameSDK;

import android.content.Context;

/**
 * The object ISGWebview adds to its pages under the name "Android".
 */
class JavaScriptInterface {

	public static JavaScriptInterface createInstance(Context context, ISGWebview webview) {
		return new JavaScriptInterface();
	}
}
