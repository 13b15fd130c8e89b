package com.fensarel.plugins;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Turns GCM pushes and scheduled broadcasts, handed over by NotificationBroadcastReceiver, into
 * status bar notifications.
 */
public class NotificationIntentService extends IntentService {

	public static final String TAG = "NotificationIntentService";
	private static final int DefaultGroupId = 0;

	public NotificationIntentService() {
		super("NotificationIntentService");
	}

	/**
	 * Maps a request code to how many notifications this process has posted with it.
	 */
	private static HashMap<Integer, Integer> NotiCountMap = new HashMap<Integer, Integer>();
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			// Actions are compared case-insensitively, and any other action posts nothing.
			if (action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
				Notify(intent, true);
			} else if (action.equalsIgnoreCase(Notification.SCHEDULE_ACTION)) {
				Notify(intent, false);
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			// Runs even when notifying throws, so the receiver's wake lock is always released.
			NotificationBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Creating notification that launches this app.
	 * 
	 * @param requestCode push notification's request code
	 * @param statusTitle status title for notification status
	 * @param title notification contents's title
	 * @param message push notification's message
	 * @param smallIcon small icon for in status bar
	 * @param soundUri sound uri for notification
	 */
	private NotificationCompat.Builder BuildAppNotification(
			final int requestCode,
			final String statusTitle,
			final String title,
			final String message,
			final int smallIcon,
			final Uri soundUri) {

		// getLaunchIntentForPackage returns null if the package has no launcher activity.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Bring the app to front when user clicked notification.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return BuildNotification(intent, requestCode,
				statusTitle,
				title, message,
				smallIcon,
				soundUri);
	}

	private NotificationCompat.Builder BuildGoogleStoreNotification(
			int groupId,
			final String statusTitle,
			final String title,
			final String message,
			final int smallIcon,
			final Uri soundUri, 
			String packageName
			) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName)); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			
		return BuildNotification(intent, groupId,
				statusTitle,
				title,
				message,
				smallIcon,
				soundUri);
	}

	/**
	 * Build Notification
	 * 
	 * @param intent intent launched when the notification is clicked.
	 * @param requestCode push notification's request code
	 * @param statusTitle status title for notification status
	 * @param title notification contents's title
	 * @param message push notification's message
	 * @param smallIcon small icon for in status bar
	 * @param soundUri sound uri for notification
	 */
	private NotificationCompat.Builder BuildNotification(Intent intent,
			int requestCode,
			final String statusTitle,
			final String title,
			final String message,
			final int smallIcon,
			final Uri soundUri) {
		// UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras with
		// those of this intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first notification for a code counts as 1 and each later one adds 1. For example, a
		// third push shows 3.
		Integer notiCount;
		if (NotiCountMap.containsKey(requestCode)) {
			notiCount = NotiCountMap.get(requestCode);
			notiCount++;
		} else {
			notiCount = 1;
		}
		NotiCountMap.put(requestCode, notiCount);
		
		Resources res = getResources();
		// getIdentifier returns 0 when there is no app_icon drawable.
		int largeIcon = res.getIdentifier("app_icon", "drawable", getPackageName());
		
		// With auto-cancel set, the notification is removed once the user taps it.
		return new NotificationCompat.Builder(this)
			.setSmallIcon(smallIcon)
			.setTicker(statusTitle)
			.setContentTitle(title)
			.setContentText(message)
			.setAutoCancel(true)
			.setSound(soundUri)
			.setLargeIcon(BitmapFactory.decodeResource(res, largeIcon))
			.setContentIntent(pendingIntent)
			.setNumber(NotiCountMap.get(requestCode));
	}

	public void Notify(Intent intent, boolean isRemote){
		// Extras come from the GCM payload or from Notification's scheduled intent, and a missing
		// group_id becomes 0.
		int groupId = intent.getIntExtra("group_id", DefaultGroupId);
		String statusTitle = intent.getStringExtra("status");
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		// Falls back to the "default" extra when no "message" extra is present.
		if (message == null) {
			message = intent.getStringExtra("default");
		}
		String smallIconName = intent.getStringExtra("icon");
		String soundName = intent.getStringExtra("sound");
		// A non-empty package extra makes a tap open the store page instead of the app.
		String storePackageName = intent.getStringExtra("package");
		
		// Is a Google Play package name.
		if(!TextUtils.isEmpty(storePackageName)) {
			Notify(groupId, statusTitle,
					title, message,	smallIconName, soundName, storePackageName);			
		} else {
			Notify(groupId, statusTitle,
					title, message,	smallIconName, soundName, null);
		}
	}

	public void Notify(
			int groupId,
			String statusTitle,
			String title,
			String message,
			final String smallIconName,
			final String soundName,
			String storePackageName) {

		// Null title and message become "", and a missing status uses the title, so the builder
		// never receives null text.
		if (title == null)
			title = ""; 
		
		if (statusTitle == null)
			statusTitle = title;
		
		if (message == null)
			message = "";
		
		int smallIcon = GetIcon(smallIconName);
		Uri soundUri =  GetSound(soundName);
		
		if(!TextUtils.isEmpty(storePackageName)) {
			NotificationCompat.Builder builder = BuildGoogleStoreNotification(
					groupId,
					statusTitle,
					title, message,
					smallIcon,
					soundUri,
					storePackageName);
			// groupId serves as both the notification id and the PendingIntent request code, so a
			// later push in the same group replaces the one shown.
			Notify(groupId, builder);
		} else {
			NotificationCompat.Builder builder = BuildAppNotification(
					groupId,
					statusTitle, 
					title, message,
					smallIcon,
					soundUri);
			Notify(groupId, builder);
		}
	}

	private void Notify(int requestCode, NotificationCompat.Builder notificationBuilder){
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing updates that notification instead of adding
		// another.
		notificationManager.notify(requestCode, notificationBuilder.build());
	}
	
	private int GetIcon(String iconName) {
		Resources res = getResources();
		// Set small icon of application for in status bar.
		int smallIcon = res.getIdentifier(
				(!TextUtils.isEmpty(iconName) ? iconName : "app_icon"),
				"drawable", 
				getPackageName());
		return smallIcon;
	}
	
	
	private Uri GetSound(String soundName) {
		Uri soundUri = null;
		if(!TextUtils.isEmpty(soundName)) {
			Resources res = getResources();
			int sound = res.getIdentifier(soundName, "raw", getPackageName());
			// getIdentifier returns 0 for a missing raw resource, which leaves soundUri null and
			// selects the default sound.
			if(sound > 0) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + sound);
			}
		}
		if(soundUri == null) {
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return soundUri;
	}
}
