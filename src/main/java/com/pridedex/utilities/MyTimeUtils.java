package com.pridedex.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTimeUtils {

	private static final String DB_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Turns SQLite's "yyyy-MM-dd HH:mm:ss" into a readable time such as "12 Mar, 04:30 PM". Text
	 * that does not parse is returned as given.
	 */
	public static String getTime(String timestamp) {
		try {
			Date date = new SimpleDateFormat(DB_FORMAT, Locale.US).parse(timestamp);
			return new SimpleDateFormat("d MMM, hh:mm a", Locale.US).format(date);
		} catch (ParseException e) {
			return timestamp;
		}
	}

	/**
	 * The time left until an end date in "yyyy-MM-dd HH:mm:ss": "3 days left", "5 hours left",
	 * "20 minutes left", or "Ended" once it has passed. Text that does not parse is returned as
	 * given.
	 */
	public static String getRemainingTime(String endDate) {
		Date end;
		try {
			end = new SimpleDateFormat(DB_FORMAT, Locale.US).parse(endDate);
		} catch (ParseException e) {
			return endDate;
		}
		long minutes = (end.getTime() - System.currentTimeMillis()) / 60000;
		if (minutes <= 0)
			return "Ended";
		if (minutes >= 24 * 60)
			return plural(minutes / (24 * 60), "day") + " left";
		if (minutes >= 60)
			return plural(minutes / 60, "hour") + " left";
		return plural(minutes, "minute") + " left";
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}
}
