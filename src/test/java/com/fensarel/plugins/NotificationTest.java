/*
 * Drives the notification plugin end to end under Robolectric. It covers registration ids kept in
 * Unity's player prefs, alarms scheduled and cancelled by request code, and local and push
 * notifications reaching the notification manager. Both kinds go from a broadcast through the
 * receiver to the intent service. The deliver helper idles the main looper so the receiver runs,
 * then builds and runs the started service by hand. It checks that the wake lock is held before
 * the service runs and released after. Every test first gives PluginBase a fresh activity.
 */
package com.fensarel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.example.unitypluginsandroid.MainActivity;
import com.example.unitypluginsandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * The sample app's package names the player prefs file and is the category of push broadcasts.
	 */
	private static final String PACKAGE = "com.example.unitypluginsandroid";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow alarm manager and the real notification manager, read through its shadow, let
	 * tests see what the plugin scheduled and posted.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	@Before
	public void setActivity() {
		PluginBase.SetActivity(Robolectric.setupActivity(MainActivity.class));
	}

	/** Lets the receiver take a sent broadcast, then runs the service it started, as Android does. */
	private void deliver() {
		// Idling the main looper delivers the pending broadcast, so the receiver has started the
		// service before getNextStartedService is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// getNextStartedService only records the intent, so the service is built with it and run
		// here. Its end must release the wake lock the receiver took.
		Robolectric.buildIntentService(NotificationIntentService.class, started).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static Intent tapIntent(android.app.Notification posted) {
		// The tap PendingIntent wraps the intent the tests inspect, and its shadow gives that
		// intent back.
		return shadowOf(posted.contentIntent).getSavedIntent();
	}

	private void push(Intent extras) {
		// The receive action plus the package category make the broadcast a push. Its extras reach
		// the service unchanged.
		app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(PACKAGE));
		deliver();
	}

	private String scheduledRequestCodes() {
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		int[] codes = new int[scheduled.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = shadowOf(scheduled.get(i).operation).getRequestCode();
		}
		// Sorting removes any dependence on the shadow's alarm order. With 10 to 13 scheduled and
		// 12 cancelled, the string is [10, 11, 13].
		Arrays.sort(codes);
		return Arrays.toString(codes);
	}

	@Test
	public void registerDeviceStoresTheIdInUnityPlayerPrefs() {
		String id = Notification.RegisterDevice("123456789");
		assertNotEquals("", id);
		SharedPreferences prefs = app.getSharedPreferences(PACKAGE + ".v2.playerprefs", Context.MODE_PRIVATE);
		assertEquals(id, prefs.getString("registration_id", null));
		// appVersion 1 is the sample app's version code, stored alongside the id in the same file
		// Tools.GetUnityPreferences opens.
		assertEquals(1, prefs.getInt("appVersion", 0));
	}

	@Test
	public void registerDeviceGivesEmptyForNullOrRefusedProjectNumber() {
		assertEquals("", Notification.RegisterDevice(null));
		assertEquals("", Notification.RegisterDevice(""));
		// Neither a null nor an empty project number may leave an id behind.
		assertFalse(Tools.GetUnityPreferences(app).contains("registration_id"));
	}

	@Test
	public void registrationHoldsUntilTheVersionCodeChanges() {
		assertFalse(Notification.IsRegistered(app));
		assertEquals("", Notification.GetRegistrationId(app));

		String id = Notification.RegisterDevice("123456789");
		assertTrue(Notification.IsRegistered(app));
		assertEquals(id, Notification.GetRegistrationId(app));

		// Raising the installed version code to 2 makes the stored appVersion of 1 stale. The
		// device then reads as unregistered, with an empty id, though the prefs still hold the old
		// entry.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionCode = 2;
		assertFalse(Notification.IsRegistered(app));
		assertEquals("", Notification.GetRegistrationId(app));
	}

	@Test
	public void scheduledNotificationIsPostedWhenTheAlarmFires() throws Exception {
		long when = System.currentTimeMillis() + 60000;
		// Notification id 5 and request code 42. No resource matches the sound name, and the
		// posted notification is expected to carry the default notification sound.
		Notification.ScheduleNotification(5, 42, "Status", "Title", "Message", null, "no_such_sound", when);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(when, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent does what the alarm does when it fires.
		alarm.operation.send();
		deliver();
		android.app.Notification posted = shadowOf(notifications).getNotification(5);
		assertEquals("Title", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("Message", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
		assertEquals("Status", posted.tickerText);
		// Neither the count nor the icon is passed in. The notification is expected to show 1 and
		// the app icon.
		assertEquals(1, posted.number);
		assertEquals(R.drawable.app_icon, posted.icon);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, posted.sound);
		assertEquals(MainActivity.class.getName(), tapIntent(posted).getComponent().getClassName());
	}

	@Test
	public void cancelRemovesOnlyTheScheduledCodes() {
		for (int code = 10; code <= 13; code++) {
			// Four alarms with request codes 10 to 13, all at trigger time 1000. Cancelling 12
			// removes it, while cancelling 99, which was never scheduled, changes nothing.
			Notification.ScheduleNotification(0, code, "Status", "Title", "Message", null, null, 1000);
		}
		Notification.CancelLocalNotification(12);
		Notification.CancelLocalNotification(99);
		assertEquals("[10, 11, 13]", scheduledRequestCodes());

		Notification.CancelLocalNotificationRange(13, 0);
		// (13, 0) removes nothing and (10, 3) removes 10, 11 and 12, leaving 13, so the second
		// argument is a count from the start code.
		Notification.CancelLocalNotificationRange(10, 3);
		assertEquals("[13]", scheduledRequestCodes());
	}

	@Test
	public void clearRemovesEveryNotificationShown() {
		push(new Intent().putExtra("group_id", 1).putExtra("title", "One"));
		// Different group_id extras let both notifications stay shown at once. A push with no
		// group_id is read at id 0 in the tests below.
		push(new Intent().putExtra("group_id", 2).putExtra("title", "Two"));
		assertEquals(2, shadowOf(notifications).size());
		Notification.ClearNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushIsPostedAndOpensTheApp() {
		push(new Intent().putExtra("title", "Title").putExtra("message", "Message"));
		android.app.Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals("Message", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
		// A missing status uses the title.
		assertEquals("Title", posted.tickerText);
		assertEquals(MainActivity.class.getName(), tapIntent(posted).getComponent().getClassName());
	}

	@Test
	public void pushFallsBackToDefaultAndOpensTheStorePageOfItsPackage() {
		push(new Intent().putExtra("title", "Title").putExtra("default", "Fallback").putExtra("package", "com.example.game"));
		android.app.Notification posted = shadowOf(notifications).getNotification(0);
		// With no message extra, the default extra supplies the text. The package extra turns the
		// tap into a view of that package's store page.
		assertEquals("Fallback", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
		Intent tap = tapIntent(posted);
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("market://details?id=com.example.game", tap.getDataString());
	}

	@Test
	public void failureToNotifyIsLoggedWithItsStackTrace() {
		// Started without an action, as a direct startService would, so reading it throws.
		Robolectric.buildIntentService(NotificationIntentService.class, new Intent()).create().handleIntent();
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(NotificationIntentService.TAG);
		// The second entry under the service's tag must hold a frame from onHandleIntent, so the
		// failure is logged with its stack trace and not only its message.
		assertTrue(logged.get(1).msg.contains("at " + NotificationIntentService.class.getName() + ".onHandleIntent"));
	}
}
