package com.pridedex.utilities;

import android.content.Context;
import android.content.Intent;

import com.pridedex.activity.DashboardActivity;
import com.pridedex.library.DatabaseHandler;

/**
 * Holds the application context and database handler in static fields. init must run before
 * isLoggedIn or start, or both throw on a null field.
 */
public class PrideDexApp {

	private static Context _context;
	private static DatabaseHandler _dbHandler;
    public static final String TAG_BRAND_LOGO = "brand_logo";
    public static final String TAG_BRAND_DESCRIPTION = "brand_description";
    public static final String TAG_BRAND_ID = "brand_id";
    public static final String TAG_BRAND_NAME = "brand_name";
    public static final String TAG_SUPER_BRAND_LOGO = "super_brand_logo";

	public static void init(Context context) {
		_context = context;
		_dbHandler = new DatabaseHandler(_context);
	}

	/**
	 * Counts as logged in when the handler reports at least one row. Zero rows means logged out.
	 */
	public static boolean isLoggedIn() {
		// Get row count
		int noOfUsers = _dbHandler.getRowCount();
		if(noOfUsers > 0){
			return true;
		}
		return false;
	}

	public static void start() {
		Intent dashboardIntent = new Intent(_context, DashboardActivity.class);
		// If the dashboard is already in the task, the activities above it are finished instead of
		// a second dashboard being stacked. NEW_TASK lets the application context start it.
		dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(dashboardIntent);
    }
}
