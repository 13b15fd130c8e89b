/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine provides when it
 * loads the plugin. Only the members the plugin calls are here; whoever plays Unity's part sets
 * currentActivity, and messages to Unity are written to Android's log.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;
	
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
