package com.pridedex.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class BuildHelper {

	/**
	 * True for a debuggable build (the manifest's debuggable flag), where analytics are not sent.
	 */
	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
