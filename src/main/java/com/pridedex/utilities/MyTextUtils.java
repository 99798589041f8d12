package com.pridedex.utilities;

import android.text.Html;

public class MyTextUtils {

	/**
	 * Parses tags and entities and returns plain text, so "<b>5 &amp; 6</b>" gives "5 & 6".
	 */
	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}
}
