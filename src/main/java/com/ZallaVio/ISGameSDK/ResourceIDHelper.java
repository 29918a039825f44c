/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, which
 * returns 0 when nothing matches. Create must run before any lookup, because the static getters
 * read the context it stores. Later Create calls keep the first context.
 */
package com.ZallaVio.ISGameSDK;

import android.content.Context;

class ResourceIDHelper {

	private static ResourceIDHelper instance = null;
	private static Context mcontext;

	private ResourceIDHelper(Context context) {
		mcontext = context;
	}

	public static ResourceIDHelper Create(Context context) {

		if (instance == null) {
			instance = new ResourceIDHelper(context);
		}
		return instance;
	}

	public static int getResidByLayout(String resName) {
		return mcontext.getResources().getIdentifier(resName, "layout",
				mcontext.getPackageName());
	}

	public static int getResidById(String resName) {
		return mcontext.getResources().getIdentifier(resName, "id",
				mcontext.getPackageName());
	}

	public static int getResidByDrawable(String resName) {
		return mcontext.getResources().getIdentifier(resName, "drawable",
				mcontext.getPackageName());
	}
}
