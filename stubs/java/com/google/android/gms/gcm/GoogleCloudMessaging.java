// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), which no
// registry serves. Written from the app's calls only: getMessageType reads the intent's
// "message_type" extra, and register makes an id of its own.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GoogleCloudMessaging {

	private static final String TAG = "GoogleCloudMessaging";

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance;

	private String mRegistrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (mRegistrationId == null) {
			mRegistrationId = UUID.randomUUID().toString();
		}
		Log.d(TAG, "register " + Arrays.toString(senderIds) + ": " + mRegistrationId);
		return mRegistrationId;
	}
}
