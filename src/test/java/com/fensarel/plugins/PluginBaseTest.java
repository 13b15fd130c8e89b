/*
 * Checks that a plugin call takes the activity Unity's player holds in currentActivity, keeping
 * that activity and its application context in PluginBase's static fields.
 */
package com.fensarel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.example.unitypluginsandroid.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginBaseTest {
	@Test
	public void firstUsePicksUpUnitysCurrentActivity() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		// Set before any plugin call, as Unity's player does.
		UnityPlayer.currentActivity = activity;
		assertEquals("com.example.unitypluginsandroid", NativeTools.GetPackageName());
		assertSame(activity, PluginBase.activity);
		assertSame(activity.getApplicationContext(), PluginBase.context);
	}
}
