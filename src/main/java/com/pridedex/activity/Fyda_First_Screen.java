/*
 * Opening screen offering a tour, a first-offer flow, a first-receipt flow and shortcuts to the
 * dashboard and settings. The show_cat extra, true when absent, is read once in onCreate and
 * passed on to the tour, first-receipt and login screens.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pridedex.library.DatabaseHandler;

public class Fyda_First_Screen extends Activity {

	TextView orText, offerText;
	DatabaseHandler helper;
	int logined;
	private boolean showDashboard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fyda_first_screen);
		
		offerText = (TextView) findViewById(R.id.offer_text);
		orText = (TextView) findViewById(R.id.take_tour_textview);

		helper = new DatabaseHandler(this);
		
		showDashboard = getIntent().getBooleanExtra("show_cat", true);
	}

	public void mStartEarningNow(View view) {
		Intent mStartEarningNowIntent = new Intent(
				getApplicationContext(), Offer_Steps_Activity.class);
		
		// is first offer
		mStartEarningNowIntent.putExtra("isFirstOffer", true);
		mStartEarningNowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartEarningNowIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from a started screen closes this one; other results leave it open.
		if(resultCode == 2){
			finish();
		}
	}
	
	public void mTakeTour(View view) {
		Intent intent = new Intent(getApplicationContext(), TourSlidingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_first_screen", true);
		intent.putExtra("show_cat", showDashboard);
		// Started with request code 2, so the tour can close this screen by returning result code
		// 2.
		startActivityForResult(intent, 2);
	}

	public void mStartEarning(View view) {
		launchFirstReceipt();
	}
	
	private void launchFirstReceipt() {
		String pic_uri = UploadReceiptFirst.getFirstReceiptImages(getApplicationContext());
		// An empty string from getFirstReceiptImages sends the user to UploadReceiptFirst; any
		// other value sends them to LoginActivity with is_first_receipt set to 1.
		if (pic_uri.equalsIgnoreCase("")) {
			Intent intent = new Intent(getApplicationContext(), UploadReceiptFirst.class);
			intent.putExtra("show_cat", showDashboard);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("is_first_receipt", 1);
			intent.putExtra("show_cat", showDashboard);
			startActivityForResult(intent, 2);
		}
		// This screen closes right after either launch.
		finish();
	}
	
	public void mHome(View view) {
		Intent dashboardIntent = new Intent(getApplicationContext(), DashboardActivity.class);
		dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashboardIntent);
		finish();
	}

	public void mSetting(View view) {

		Intent settingIntent = new Intent(getApplicationContext(), Setting.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingIntent);
	}
}
