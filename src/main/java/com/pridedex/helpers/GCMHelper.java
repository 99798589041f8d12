package com.pridedex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridedex.library.UserFunctions;

import java.io.IOException;

/**
 * Keeps the push registration id: registers with GCM when none is stored, stores it and sends
 * it to the server.
 */
public class GCMHelper {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(PROPERTY_REG_ID, "");
	}

	public static void checkAndRegisterGCMID(final Context context) {
		if (!getRegistrationId(context).equals("")) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putString(PROPERTY_REG_ID, regId).commit();
					UserFunctions.sendGCMToServer(context, regId);
				} catch (IOException e) {
					Log.d("GCMHelper", "Registration failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}
}
