package com.fensarel.plugins;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and the scheduled local notification broadcasts, and hands them to
 * NotificationIntentService while holding a wake lock.
 */
public class NotificationBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action and extras stay on the intent, so the service can tell the two kinds apart.
		intent.setClass(context, NotificationIntentService.class);
		startWakefulService(context, intent);
	}
}
