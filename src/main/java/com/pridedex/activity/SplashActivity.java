package com.pridedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridedex.utilities.PrideDexApp;

/**
 * The launcher: a logged-in user goes to the dashboard, anyone else to the first screen.
 */
public class SplashActivity extends Activity {

	/** Preference keys **/
	public static final String TERMS_POPUP_SHOWN = "terms_popup_shown";
	public static final String USER_PROFILE_FILLED = "user_profile_filled";

	/** Helpshift keys (placeholders) **/
	public static final String HS_API_KEY = "YOUR_HELPSHIFT_API_KEY";
	public static final String HS_DOMAIN = "YOUR_HELPSHIFT_DOMAIN";
	public static final String HS_APP_ID = "YOUR_HELPSHIFT_APP_ID";

	/** Sent to the server as app_version **/
	public static String currentVersionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		PrideDexApp.init(this);
		if (PrideDexApp.isLoggedIn()) {
			PrideDexApp.start();
		} else {
			startActivity(new Intent(this, Fyda_First_Screen.class));
		}
		finish();
	}
}
