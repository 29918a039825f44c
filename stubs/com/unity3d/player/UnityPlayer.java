// Stand-in for the Unity engine's player (not available here): it renders nothing, and
// UnitySendMessage writes what Unity is told to the Android log under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

public class UnityPlayer {

	public UnityPlayer(Context context) {
	}

	public void resume() {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
