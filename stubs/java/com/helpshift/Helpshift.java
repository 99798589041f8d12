// Stand-in for the Helpshift support-desk SDK (com.helpshift.Helpshift). Written from the app's
// calls only: each call is logged and does nothing else.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Each call only writes a debug log line; unlike the real Helpshift SDK, showFAQs and
 * showConversation open no support screen.
 */
public class Helpshift {

	private static final String TAG = "Helpshift";

	public static void install(Application application, String apiKey, String domain, String appId) {
		Log.d(TAG, "install: domain=" + domain + ", appId=" + appId);
	}

	public static void setUserIdentifier(String userIdentifier) {
		Log.d(TAG, "setUserIdentifier: " + userIdentifier);
	}

	public static void showFAQs(Activity activity) {
		Log.d(TAG, "showFAQs: " + activity.getClass().getSimpleName());
	}

	public static void showConversation(Activity activity) {
		Log.d(TAG, "showConversation: " + activity.getClass().getSimpleName());
	}

	public static void registerDeviceToken(Context context, String deviceToken) {
		Log.d(TAG, "registerDeviceToken: " + deviceToken);
	}

	public static void handlePush(Context context, Intent intent) {
		Log.d(TAG, "handlePush: " + intent.getExtras());
	}
}
