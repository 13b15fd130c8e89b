/*
 * Small working replacement for the GCM client, com.google.android.gms.gcm.GoogleCloudMessaging,
 * and its registration service, which no registry here serves and which can't be reached. Only
 * the members the plugin calls are here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;
	
	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}
	
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}
	
	/**
	 * Returns a new registration id for this app and these senders, or throws as the service
	 * does for an invalid sender.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		for (String senderId : senderIds) {
			if (senderId == null || senderId.trim().isEmpty()) {
				throw new IOException("INVALID_SENDER");
			}
		}
		String seed = context.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
		return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
	}
}
