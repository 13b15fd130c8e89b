package com.example.unitypluginsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.Gravity;

import com.fensarel.plugins.NativeTools;
import com.fensarel.plugins.Notification;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, kept out of the plain test run: under Robolectric it launches the sample app, sets
 * UnityPlayer.currentActivity as Unity's player does, and calls the plug-in as a C# script would.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.println("MainActivity is up, action bar showing: " + activity.getSupportActionBar().isShowing());
		UnityPlayer.currentActivity = activity;

		System.out.println("GetPackageName: " + NativeTools.GetPackageName());
		System.out.println("GetVersionName: " + NativeTools.GetVersionName());
		System.out.println("GetVersionCode: " + NativeTools.GetVersionCode());
		System.out.println("GetProductName: " + NativeTools.GetProductName());

		NativeTools.ShowToast("Hello from Unity", false, Gravity.CENTER);
		System.out.println("ShowToast shows: " + ShadowToast.getTextOfLatestToast());

		System.out.println("RegisterDevice: " + Notification.RegisterDevice("123456789"));
		System.out.println("IsRegistered: " + Notification.IsRegistered(activity));

		Notification.ScheduleNotification(1, 1, "Reminder", "Come back", "Your game is waiting", null, null,
				System.currentTimeMillis() + 60000);
		System.out.println("ScheduleNotification, alarms set: "
				+ shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}
}
