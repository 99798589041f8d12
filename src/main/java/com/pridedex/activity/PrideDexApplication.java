package com.pridedex.activity;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts the crash reporter, which the screens give custom data to, and the image loader.
 */
@ReportsCrashes(formUri = "")
public class PrideDexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		DashboardActivity.imageLoaderInit(this);
	}
}
