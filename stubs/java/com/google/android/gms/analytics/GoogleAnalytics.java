// Stand-in for Google Play services' analytics (com.google.android.gms.analytics.GoogleAnalytics),
// which needs Play services on the device. Written from the app's calls only: it logs what it is
// asked to do.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		Log.d(TAG, "newTracker: " + trackingId);
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.d(TAG, "reportActivityStart: " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d(TAG, "reportActivityStop: " + activity.getClass().getSimpleName());
	}
}
