// Stand-in for Google Play services' analytics tracker (com.google.android.gms.analytics.Tracker).
// Written from the app's calls only: it logs each hit with the screen name set last.
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public class Tracker {

	private String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.d(GoogleAnalytics.TAG, "send (" + mTrackingId + ", screen " + mScreenName + "): " + params);
	}
}
