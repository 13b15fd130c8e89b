/*
 * Small working replacement for the GCM client, com.google.android.gms.gcm.GoogleCloudMessaging,
 * and its registration service, which no registry here serves and which can't be reached. Only
 * the members the plugin calls are here.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}
	
	/**
	 * Returns a new random registration id, or throws as the service does for an invalid sender.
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
		return UUID.randomUUID().toString();
	}
}
