/*
 * Registers the device with Google Cloud Messaging and saves the registration ID in the Unity
 * preferences, together with the app version code. Local notifications are scheduled as RTC_WAKEUP
 * alarms. Each alarm broadcasts a SCHEDULE_ACTION intent in the PixelStore category, carries the
 * notification fields as extras and is keyed by its request code. Cancelling rebuilds an intent
 * with the same action and category and then looks up the PendingIntent by request code. Extras
 * are ignored when intents are matched, so this rebuilt intent matches the scheduled one.
 */
package com.fensarel.plugins;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Notification extends PluginBase {
	private static final String TAG = "Notification";
	private static final String PREF_REG_ID = "registration_id";
	private static final String PREF_APP_VERSION = "appVersion";
	/**
	 * NotificationIntentService compares incoming actions with this value to tell scheduled
	 * notifications from pushed ones.
	 */
	public static final String SCHEDULE_ACTION = "android.intent.action.LOCAL_NOTIFICATION";
	

	/**
	 * RegisterDevice id - for unity
	 */
	public static String RegisterDevice(String strProjectNumber) {
		try {
			// A null project number returns the same empty string as a failed registration,
			// without contacting GCM.
			if (strProjectNumber == null) return "";
			
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
			// An IOException from register is logged and leads to the empty-string return below.
			String regid = gcm.register(new String[] {strProjectNumber});
			// Only a successful registration reaches this line and gets stored.
			StoreRegistrationId(regid);
			return regid;
		} catch (IOException ex) {
			Log.e(TAG, "failed to register the to gcm");
			Log.e(TAG, "exception = " + ex.getMessage());
	    }
		return "";
	}
	
	public static boolean IsRegistered(Context context) {
		final String regid = GetRegistrationId(context);
		// The result is true only when GetRegistrationId finds a stored ID saved under the current
		// version code.
		if (TextUtils.isEmpty(regid)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID or the app version changed since it was stored.
	 */
	public static String GetRegistrationId(Context context) {
		final SharedPreferences prefs = Tools.GetUnityPreferences(context);
		String registrationId = prefs.getString(PREF_REG_ID, "");
		if (TextUtils.isEmpty(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Treat the stored registration ID as missing if the app version changed.
		int registeredVersion = prefs.getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = Tools.GetVersionCode(context);
		// For example, an ID stored under version code 3 reads as empty after an update to 4. An
		// ID saved without a version falls back to Integer.MIN_VALUE and is treated as stale.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	private static void StoreRegistrationId(String regId) {
		final SharedPreferences prefs = Tools.GetUnityPreferences(context);
		int appVersion = Tools.GetVersionCode(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_REG_ID, regId);
		editor.putInt(PREF_APP_VERSION, appVersion);
		// A single synchronous commit saves the ID and the version together before RegisterDevice
		// returns.
		editor.commit();
	}
	
	public static void ScheduleNotification(
			int groupId,
			final int requestCode,
			final String statusTitle,
			final String title,
			final String message,
			final String smallIconName,
			final String soundName,
			long when) {
		
		Intent intent = MakeScheduleNotificationIntent(
				groupId,
				requestCode,
				statusTitle,
				title,
				message,
				smallIconName,
				soundName);
		
		// Scheduling again with the same request code replaces the earlier alarm.
		ScheduleLocalIntent(intent, when, requestCode);
	}
    
	public static void ClearNotifications() {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes the app's notifications that are already shown; alarms still pending stay
		// scheduled.
		nm.cancelAll();
	}
	
	public static void CancelLocalNotification(int requestCode) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// An intent without extras still matches the scheduled one, because matching looks at the
		// action and categories but not at extras.
		Intent intent = MakeScheduleNotificationIntent();
		// FLAG_NO_CREATE returns null when nothing is pending for this request code, so no
		// PendingIntent is created just to cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			am.cancel(pendingIntent);
			// Cancelling the PendingIntent as well keeps a later FLAG_NO_CREATE lookup from
			// finding it.
			pendingIntent.cancel();
		}
	}
	
	public static void CancelLocalNotificationRange(int firstRequestCode, int count){
		// The loop covers count codes from firstRequestCode, e.g. 10 and 3 cancel 10, 11 and 12; a
		// count of zero or less cancels nothing.
		for (int requestCode = firstRequestCode; requestCode < firstRequestCode + count; requestCode++){
			CancelLocalNotification(requestCode);
		}
	}
	
	private static Intent MakeScheduleNotificationIntent(
			int groupId,
			int requestCode,
			final String statusTitle,
			final String title,
			final String message,
			final String smallIconName,
			final String soundName) {
		Intent intent = MakeScheduleNotificationIntent();
		// NotificationIntentService.Notify reads back the group_id, status, title, message, icon
		// and sound keys.
		intent.putExtra("group_id", groupId);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("status", statusTitle);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("icon", smallIconName);
		intent.putExtra("sound", soundName);
		return intent;
	}
	
	private static Intent MakeScheduleNotificationIntent() {
		Intent intent = new Intent(Notification.SCHEDULE_ACTION);
		// The category takes part in intent matching, so scheduling and cancelling both need it.
		intent.addCategory("PixelStore");
		return intent;
	}

	private static void ScheduleLocalIntent(Intent intent, long when, int requestCode){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this request code, so the
		// new extras take effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
				requestCode, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The when value is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the
		// device to deliver the alarm.
		am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}
}
