/*
 * Saves the referrer and source values from a start intent into preferences through PrefsManager,
 * then calls DeviceHelper.getDeviceId. onStart and onStartCommand each call handleStart. The
 * static getters read the saved values back and return "-1" when nothing has been stored.
 */
package com.pridedex.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pridedex.helpers.DeviceHelper;
import com.pridedex.utilities.PrefsManager;

public class InstallerService extends Service  {
	Context context;
	Handler customHandler = new Handler();
	String gcm_id;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String DISPLAY_MESSAGE_ACTION = "com.example.app.activity.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		handleStart(intent, startId);
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start request arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Every start overwrites both fields with the extras of that intent.
	 */
	private String referrer = "-1", ss_source = "-1";

	private void handleStart(Intent intent, int startId) {
		try {
			referrer = intent.getStringExtra("referrer");
			ss_source = intent.getStringExtra("ss_source");
			System.out.println("Referal: " + referrer + "\nss_source: "
					+ ss_source);
			saveReferrer(referrer, ss_source);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the try block, so the device id call happens even if reading or saving
		// the extras failed.
		DeviceHelper.getDeviceId(context);

	}

	private void saveReferrer(String referrer, String source) {

		// These preference keys must match the ones read by getReferrer and getSource.
		PrefsManager.savePrefs(this, "referrer", referrer);
		PrefsManager.savePrefs(this, "ss_source", source);

	}

	public static String getReferrer(Context context) {
		return PrefsManager.getPrefs(context, "referrer", "-1");
	}

	public static String getSource(Context context) {
		return PrefsManager.getPrefs(context, "ss_source", "-1");
	}
}
