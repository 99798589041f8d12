/*
 * Loads the user's six notification preference flags from the server into checkboxes and sends
 * them back when the user saves. onCreate finds the checkboxes and starts GetNotificationDetails,
 * which fills six int fields off the UI thread and copies them into the checkboxes in
 * onPostExecute. mSaveNotification copies checkbox states back into the same fields before
 * SaveNotificationDetails sends them, so these fields carry values between the two tasks. Both
 * tasks share the response, auth_user and progress dialog fields; an auth_user of "0" shows the
 * auth error text.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity {

	Button _infoButton;

	DatabaseHandler helper;
	int userId;
	private ProgressDialog pDialog;
	RelativeLayout content;
	FrameLayout transperent;
	FrameLayout slideMenu;
	SlidingMenu slidingMenu;
	JSONObject json;

	CheckBox newUpdateOffer, pendingReceipt, receiptApproval, savingReport, newFriend,
			rechargeApproved;

	private String response = "";
	/**
	 * Starts at "0", so if the load's JSON is null the auth error toast is shown rather than the
	 * retry one.
	 */
	private String auth_user = "0";

	/**
	 * Each flag is 1 for on and 0 for off, in the same order as the checkboxes and the server
	 * keys.
	 */
	private int newUpdateNotification = 0;
	private int pendingReceiptNotification = 0;
	private int receiptApprovalNotification = 0;
	private int savingReportNotification = 0;
	private int newFriendNotification = 0;
	private int rechargeApprovedNotification = 0;

	public static final String TAG_NOTIFICATION_DETAILS = "notification_details";

	public static final String TAG_NEW_UPDATE_OFFER_NOTIFICATION = "new_update_offer_notification";
	public static final String TAG_PENDING_RECEIPT_OFFER_NOTIFICATION = "pending_receipt_notification";
	public static final String TAG_RECEIPT_APPROVAL_NOTIFICATION = "receipt_approval_notification";
	public static final String TAG_SAVING_REPORT_NOTIFICATION = "saving_report_notification";
	public static final String TAG_RECHARGE_APPROVAL_NOTIFICATION = "recharge_approval_notification";
	public static final String TAG_NEW_FRIEND_NOTIFICATION = "new_friend_notification";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		_infoButton = (Button) findViewById(R.id.infoButton);
		// The info button from the shared layout has no role on this screen.
		_infoButton.setVisibility(View.GONE);
		helper = new DatabaseHandler(this);
		userId = helper.getJustUserID();

		newUpdateOffer = (CheckBox) findViewById(R.id.new_update_offer_checkbox);
		pendingReceipt = (CheckBox) findViewById(R.id.pending_receipt_checkbox);
		receiptApproval = (CheckBox) findViewById(R.id.receipt_approval_checkbox);
		savingReport = (CheckBox) findViewById(R.id.saving_report_checkbox);
		newFriend = (CheckBox) findViewById(R.id.new_friend_checkbox);
		rechargeApproved = (CheckBox) findViewById(R.id.recharge_approved_checkbox);


		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// Started after the checkboxes are found, since its onPostExecute writes their states.
		new GetNotificationDetails().execute();
	}

	

	/**
	 * Reads each checkbox into its own flag and sends all six.
	 */
	public void mSaveNotification(View v) {

		if (newUpdateOffer.isChecked()) {
			newUpdateNotification = 1;
		} else {
			newUpdateNotification = 0;
		}
		
		if (pendingReceipt.isChecked()) {
			pendingReceiptNotification = 1;
		} else {
			pendingReceiptNotification = 0;
		}

		if (receiptApproval.isChecked()) {
			receiptApprovalNotification = 1;
		} else {
			receiptApprovalNotification = 0;
		}

		if (savingReport.isChecked()) {
			savingReportNotification = 1;
		} else {
			savingReportNotification = 0;
		}
		
		if (newFriend.isChecked()) {
			newFriendNotification = 1;
		} else {
			newFriendNotification = 0;
		}

		if (rechargeApproved.isChecked()) {
			rechargeApprovedNotification = 1;
		} else {
			rechargeApprovedNotification = 0;
		}

		// All six flags are set before execute, because doInBackground reads them on the
		// background thread.
		new SaveNotificationDetails().execute();
	}

	public void onBackPressed() {
		// Back closes the sliding menu if open; otherwise the screen is left normally.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			super.onBackPressed();

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The hardware menu key toggles the sliding menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public class GetNotificationDetails extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Setting.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			// Both the user id and the code from the local database are sent with the request.
			json = userFunction.getNotificationDetail(userId, helper.getUCode());
			try {
				if (json != null) {

					auth_user = json.getString("auth_user");

					// Success is read only when authentication passed, so on "0" response keeps
					// its earlier value.
					if (!auth_user.equalsIgnoreCase("0")) {
						// success
						response = json.getString("success");
						if (response.equalsIgnoreCase("1")) {
							JSONArray jArray = json.getJSONArray(TAG_NOTIFICATION_DETAILS);
							// Each array entry overwrites all six flags, so with several entries
							// the last wins; an empty array leaves the flags at their prior
							// values, which are then still applied.
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject datavalue = jArray.getJSONObject(i);
								// getInt throws on a missing key; flags assigned before the throw
								// keep their new values.
								newUpdateNotification = datavalue.getInt(TAG_NEW_UPDATE_OFFER_NOTIFICATION);
								pendingReceiptNotification = datavalue.getInt(TAG_PENDING_RECEIPT_OFFER_NOTIFICATION);
								receiptApprovalNotification = datavalue.getInt(TAG_RECEIPT_APPROVAL_NOTIFICATION);
								savingReportNotification = datavalue.getInt(TAG_SAVING_REPORT_NOTIFICATION);
								newFriendNotification = datavalue.getInt(TAG_NEW_FRIEND_NOTIFICATION);
								rechargeApprovedNotification = datavalue.getInt(TAG_RECHARGE_APPROVAL_NOTIFICATION);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			

			// Checkboxes change only when auth passed and success is "1". Any value other than 1,
			// such as 2, leaves a box unchecked.
			if (response.equalsIgnoreCase("1") && !auth_user.equalsIgnoreCase("0")) {

				if (newUpdateNotification == 1) {
					newUpdateOffer.setChecked(true);
				} else {
					newUpdateOffer.setChecked(false);
				}

				if (pendingReceiptNotification == 1) {
					pendingReceipt.setChecked(true);
				} else {
					pendingReceipt.setChecked(false);
				}

				if (receiptApprovalNotification == 1) {
					receiptApproval.setChecked(true);
				} else {
					receiptApproval.setChecked(false);
				}

				if (savingReportNotification == 1) {
					savingReport.setChecked(true);
				} else {
					savingReport.setChecked(false);
				}

				if (newFriendNotification == 1) {
					newFriend.setChecked(true);
				} else {
					newFriend.setChecked(false);
				}

				if (rechargeApprovedNotification == 1) {
					rechargeApproved.setChecked(true);
				} else {
					rechargeApproved.setChecked(false);
				}

			} else if (auth_user.equalsIgnoreCase("0")){
				showToast(getString(R.string.auth_error_text));
			}
			else{
				showToast("Please try again...");
			}

		}

	}

	public class SaveNotificationDetails extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Setting.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			// Cleared so that the load's "1" is not taken for this save's answer.
			response = "";
			JSONObject json = userFunction.saveNotificationDetail(userId, newUpdateNotification, pendingReceiptNotification,
					receiptApprovalNotification, savingReportNotification, newFriendNotification, rechargeApprovedNotification,
					helper.getUCode());
			// The save result is stored in response and auth_user; onPostExecute shows a toast
			// only when the save failed.
			if (json != null) {
				try {

					// If json is null this line is skipped and auth_user keeps the value from the
					// load, while response stays "", giving the retry toast.
					auth_user = json.getString("auth_user");
					
					// success
					response = json.getString("success");
					if (response.equalsIgnoreCase("1")) {
						
					}
					System.out.println("User Id is " + userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Auth is checked first, so an auth_user of "0" shows the auth error whatever success
			// holds; a successful save shows nothing.
			if (auth_user.equalsIgnoreCase("0")) {
				showToast(getString(R.string.auth_error_text));
			} else if (!response.equalsIgnoreCase("1")) {
				showToast("Please try again...");
			}
		}

	}

	/**
	 * Posts to the UI thread so it can be called from either task step.
	 */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
