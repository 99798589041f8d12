/*
 * Builds a plain-text share intent from the caller's extras in onCreate and shows it through a
 * chooser. When the chooser returns, this screen passes the outcome back as its own result and
 * closes.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares an offer's link through the apps that take ACTION_SEND. Returns result 3 when it was
 * shared and 4 when not.
 */
public class ShareLinkMyFBActivityNew extends Activity {

	private static final int SHARE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("brand_name"));
		// The text is the description, a line break, then the link name; string concatenation
		// turns a missing extra into the word null.
		shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("link_description")
				+ "\n" + getIntent().getStringExtra("link_name"));
		startActivityForResult(Intent.createChooser(shareIntent, "Share via"), SHARE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode == RESULT_OK ? 3 : 4);
		finish();
	}
}
