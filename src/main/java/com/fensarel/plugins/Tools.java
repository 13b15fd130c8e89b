package com.fensarel.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

/**
 * Shared helpers for the plugin classes: app info, Unity's PlayerPrefs and messages to Unity.
 */
public class Tools {
	/**
	 * The GameObject in the Unity scene that receives the plugin's messages.
	 */
	public static final String UNITY_GAME_OBJECT = "UnityPlugins";
	
	public static void SendUnityMessage(String method, String message) {
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message);
	}
	
	/**
	 * The SharedPreferences that Unity's PlayerPrefs use, so a Unity script can read what the
	 * plugin stores there.
	 */
	public static SharedPreferences GetUnityPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}
	
	public static String GetPackageName(Context context) {
		return context.getPackageName();
	}
	
	public static String GetVersionName(Context context) {
		return GetPackageInfo(context).versionName;
	}
	
	public static int GetVersionCode(Context context) {
		return GetPackageInfo(context).versionCode;
	}
	
	public static String GetProductName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
	
	private static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new RuntimeException("Could not get package info: " + e);
		}
	}
}
