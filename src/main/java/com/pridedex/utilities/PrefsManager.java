package com.pridedex.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridedex.library.DatabaseHandler;

/**
 * Static get/save of the app's flags in the default SharedPreferences, which other code also
 * reads and writes directly.
 */
public class PrefsManager {

	public static final String LOGIN_SKIPPED = "login_skipped";
	public static final String DEVICE_ID = "android_id";

	private static SharedPreferences getDefault(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPrefs(Context context, String key, boolean defValue) {
		return getDefault(context).getBoolean(key, defValue);
	}

	public static String getPrefs(Context context, String key, String defValue) {
		return getDefault(context).getString(key, defValue);
	}

	public static int getPrefs(Context context, String key, int defValue) {
		return getDefault(context).getInt(key, defValue);
	}

	public static void savePrefs(Context context, String key, boolean value) {
		getDefault(context).edit().putBoolean(key, value).commit();
	}

	public static void savePrefs(Context context, String key, String value) {
		getDefault(context).edit().putString(key, value).commit();
	}

	public static void savePrefs(Context context, String key, int value) {
		getDefault(context).edit().putInt(key, value).commit();
	}

	/**
	 * Forgets the stored user (prefs and the local login rows) and starts the app again from its
	 * launcher screen, so that another number can log in.
	 */
	public static void clearPrefs(Activity activity, Context context) {
		getDefault(context).edit().clear().commit();
		new DatabaseHandler(context).resetTables();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
