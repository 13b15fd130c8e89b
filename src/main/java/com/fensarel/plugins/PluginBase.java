/*
 * Holds the activity and its application context, which all plugin classes share. The static block
 * fills them from Unity's current activity when the class loads, and SetActivity can replace them
 * later.
 */
package com.fensarel.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PluginBase {
	protected static Activity activity = null;
	protected static Context context = null;
	
	static {
		if (activity == null) {
			SetActivity(UnityPlayer.currentActivity);
		}
	}
	
	public static void SetActivity(Activity _activity) {
		try {
			activity = _activity;
			if (activity != null) {
				context = activity.getApplicationContext();
			}
		} catch (NoClassDefFoundError e) {
			Log.e("UnityPlugins", "Can not found UnityPlayerActivity");
		}
	}
}
