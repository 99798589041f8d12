/*
 * Shows the user's cash balance and guards the redeem flow. GetAmount asks the server for the
 * balance, payback id, profile flag, verification flag and phone number, storing them in fields.
 * Its onPostExecute then reads those fields to show the amount, send the user to the profile,
 * close the screen, or open the phone-verification dialog. In that dialog the code is typed or
 * filled from an incoming SMS, and VerifyUser and ResendCode send it or request a new one. All
 * three tasks write the shared auth_user field, where "0" means the server refused the session.
 * Redeem buttons open the mobile or payback screens, whose results can close this one.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewCash extends Activity {
	Button redeemButton;
	RelativeLayout content;
	private SlidingMenuHelper slidingMenuHelper;
	SlidingMenu slidingMenu;
	FrameLayout slideMenu;
	DatabaseHandler helper;
	Cursor cursor;
	int userId, fromMenu;
	int amount;
	TextView amountText;
	JSONObject json;
	private Button _infoButton;
	ProgressDialog progressDialog;
	/**
	 * Request code whose result 1 closes this screen in onActivityResult.
	 */
	private final int PROFILE_UPDATE = 101;
	/**
	 * These "-1" values stay until an accepted fetch replaces them; a payback id of "-1" means
	 * none is linked.
	 */
	private String payback_id = "-1";
	private String profile_filled = "-1";
	private String auth_user = "0";
	/**
	 * 0 means the phone number is unverified, which hides the balance and opens the verification
	 * dialog; -1 means not yet fetched.
	 */
	private int _isVerified = -1;
	private String mobileNumber;
	/**
	 * True from GetAmount's onPreExecute until its onPostExecute, so onResume does not start a
	 * second fetch while one is running.
	 */
	private boolean isGettingAmount = false;
	private EditText verificationEdit;
	private String smscode;
	private Dialog verifyDialog;
	private JSONObject verifyJSON;
	private String verifySuccess;
	private Button resendCodeButton;
	private JSONObject resendJSON;
	private String resendSuccess;
	/**
	 * Platform broadcast action for incoming SMS, used both for the receiver's filter and to check
	 * each received intent.
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_cash_account_new);
		super.onCreate(savedInstanceState);
		helper = new DatabaseHandler(ViewCash.this);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		// Expects at least one row; column 3 of the first row is the user id sent with every
		// server call and event.
		cursor = helper.getUserID();
		cursor.moveToFirst();
		userId = cursor.getInt(3);
		cursor.close();

		SSEventsManager.logEventRedeemView(ViewCash.this, SSEventsManager.CONST_REDEEM_MAIN, String.valueOf(userId));

		amountText = (TextView) findViewById(R.id.account_money_detail_text);

		fromMenu = getIntent().getIntExtra("menu", 0);
		// From the menu the balance is fetched. execute runs onPreExecute at once on this thread,
		// so isGettingAmount is already true when onResume follows. Otherwise the "amount" extra
		// must be a decimal integer string or parseInt throws, and onResume then refetches, so the
		// passed amount is shown first and later replaced.
		if (fromMenu == 1)
			new GetAmount().execute();
		else
			amount = Integer.parseInt(getIntent().getStringExtra("amount"));
		// Before a fetch completes this shows the passed amount, or 0 when coming from the menu.
		amountText.setText(getString(R.string.Rs_amount, amount));

		System.out.println("Amount is " + amount);
		redeemButton = (Button) findViewById(R.id.btnRedeem);

		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		// onBackPressed and onKeyDown both use slidingMenu, so it must be set up here.
		titleBarHelper.setSlidingMenu(slidingMenu);
	}

	private void showVerificationScreen() {

		verifyDialog = new Dialog(ViewCash.this);
		// Not cancelable, so the dialog only leaves through Cancel, which also closes the
		// activity, or through a successful verification.
		verifyDialog.setCancelable(false);
		verifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.setContentView(R.layout.verification_dialog);
		verifyDialog.setTitle(null);
		// set the custom dialog components - text and buttons
		verificationEdit = (EditText) verifyDialog.findViewById(R.id.editText1);

		TextView desc = (TextView) verifyDialog.findViewById(R.id.desc);

		// mobileNumber comes from the last accepted GetAmount reply.
		desc.setText(getString(R.string.number_verification_text, mobileNumber));

		Button dialogButtonCancel = (Button) verifyDialog.findViewById(R.id.dialogButtonCancel);
		// if button is clicked, close the custom dialog
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyDialog.dismiss();
				finish();
			}
		});

		Button dialogButtonOK = (Button) verifyDialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVerify();

			}
		});

		resendCodeButton = (Button) verifyDialog.findViewById(R.id.dialogButtonResend);
		resendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until ResendCode's onPostExecute enables it again, whatever the
				// outcome, so this button starts one resend at a time.
				resendCodeButton.setEnabled(false);
				resendSMS();
			}
		});
		verifyDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the balance on every return to the screen unless a fetch is still running.
		if (!isGettingAmount)
			new GetAmount().execute();
	}

	public class GetAmount extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			isGettingAmount = true;
			progressDialog = ProgressDialog.show(ViewCash.this, "", "Please Wait ...", true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			json = userFunction.getUserBalance(userId, helper.getUCode());

			if (json != null)
				try {
					auth_user = json.getString("auth_user");
					// The other fields are read only for an accepted session; on refusal they keep
					// their earlier values.
					if (!auth_user.equalsIgnoreCase("0")) {
						System.out.println("Success is " + json.getString("success"));
						payback_id = json.getString("payback_id");
						profile_filled = json.getString("profile_filled");
						amount = Integer.parseInt(json.getString("amount_balance"));
						_isVerified = Integer.parseInt(json.getString("is_verified"));
						mobileNumber = json.getString("user_contact");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply lacking these fields counts as no reply.
					json = null;
				}

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isGettingAmount = false;

			// Once the activity is finishing, the task leaves the dialog and views untouched.
			if (ViewCash.this.isFinishing()) {
				return;
			}
			progressDialog.dismiss();

			amountText.setText(getString(R.string.Rs_amount, amount));
			if (json != null && !auth_user.equalsIgnoreCase("0")) {
				progressDialog.dismiss();
				// An unverified number shows a balance of 0: amount 250 with is_verified 0 shows 0
				// until VerifyUser succeeds.
				if (_isVerified != 0) {
					amountText.setText(getString(R.string.Rs_amount, amount));
				} else
					amountText.setText(getString(R.string.Rs_amount, 0));
				// With no payback id, a profile flag other than "1" opens the profile through the
				// sliding menu helper. A filled profile means cash view is unavailable, so the
				// screen closes.
				if (payback_id.equalsIgnoreCase("-1")) {
					if (!profile_filled.equalsIgnoreCase("1")) {
						slidingMenuHelper.mProfile();
					} else {
						showToastTopLong(getString(R.string.view_cash_not_available));
						finish();
					}

				} else {
					// A refetch on resume finds the dialog of the first fetch still showing.
					if (_isVerified == 0 && (verifyDialog == null || !verifyDialog.isShowing())) {
						showVerificationScreen();
					}
				}

			} else {
				progressDialog.dismiss();
				// A reply that got here refused the session; no reply at all asks to try again.
				if (json != null)
					showToastTopLong(getString(R.string.auth_error_text));
				else
					showToastTopLong("Please try again");
			}
		}

	}

	/**
	 * Receives the clicked button, which is matched by reference against the two redeem buttons.
	 * Both screens start with request code 1, so their results reach onActivityResult.
	 */
	public void mViewCashRedeem(View v) {
		Button btn = (Button) v;
		Intent redeemIntent;
		if (btn == findViewById(R.id.btnMobile)) {
			SSEventsManager.logEventRedeemView(ViewCash.this, SSEventsManager.CONST_REDEEM_MOBILE, String.valueOf(userId));
			redeemIntent = new Intent(getApplicationContext(), RedeemMobile.class);
			redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(redeemIntent, 1);
		} else if (btn == findViewById(R.id.btnPayback)) {
			SSEventsManager.logEventRedeemView(ViewCash.this, SSEventsManager.CONST_REDEEM_PAYBACK, String.valueOf(userId));
			redeemIntent = new Intent(getApplicationContext(), RedeemPayback.class);
			redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(redeemIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PROFILE_UPDATE && resultCode == 1) {
			finish();
		}

		// Result 2 closes this screen for any request code, including the redeem screens.
		if (resultCode == 2) {
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu and only then leaves the screen.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware menu key toggles the sliding menu and is consumed.
		case KeyEvent.KEYCODE_MENU:
			slidingMenu.toggle();
			return true;

		default:
			return super.onKeyDown(keyCode, event);

		}
	}

	private void resendSMS() {

		new ResendCode().execute();

	}

	private void onVerify() {
		// An empty field is refused with a toast. Otherwise the code is kept in smscode, which
		// VerifyUser reads on its background thread.
		if (!verificationEdit.getText().toString().equalsIgnoreCase("")) {
			smscode = verificationEdit.getText().toString();

			new VerifyUser().execute();

		} else
			Toast.makeText(ViewCash.this, "Please enter the code you received", Toast.LENGTH_LONG).show();
	}

	public class ResendCode extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userFunctions = new UserFunctions();
			// Cleared first, so a send without a reply is not taken for an earlier success.
			resendSuccess = null;
			resendJSON = userFunctions.resendSMSCode(String.valueOf(userId), helper.getUCode());
			if (resendJSON != null) {
				try {
					// auth_user is shared with GetAmount and VerifyUser, so when no reply arrives,
					// the value from the last call decides the outcome.
					auth_user = resendJSON.getString("auth_user");
					resendSuccess = resendJSON.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {

			// The constant is compared first, so a null resendSuccess counts as failure instead of
			// throwing.
			if ("1".equalsIgnoreCase(resendSuccess) && !auth_user.equalsIgnoreCase("0"))
				Toast.makeText(getApplicationContext(), "Resent Successfully", Toast.LENGTH_SHORT).show();
			else if (auth_user.equalsIgnoreCase("0")) {
				showToastTopLong(getString(R.string.auth_error_text));
			} else
				showToastTopLong("Error");

			resendCodeButton.setEnabled(true);
		}
	}

	public class VerifyUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userFunctions = new UserFunctions();
			verifyJSON = userFunctions.verifyNumber(String.valueOf(userId), smscode, helper.getUCode());
			if (verifyJSON != null) {
				try {
					auth_user = verifyJSON.getString("auth_user");
					verifySuccess = verifyJSON.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {

			// On success the dialog closes, and the balance shown as 0 while unverified is
			// replaced by the last fetched amount.
			if ("1".equalsIgnoreCase(verifySuccess) && !auth_user.equalsIgnoreCase("0")) {
				Toast.makeText(ViewCash.this, "Number Verified Successfully", Toast.LENGTH_LONG).show();
				verifyDialog.dismiss();
				amountText.setText(getString(R.string.Rs_amount, amount));
			} else if (auth_user.equalsIgnoreCase("0")) {
				showToastTopLong(getString(R.string.auth_error_text));
			} else
				showToastTopLong("Number Not verified");
		}
	}

	// Takes the code between the fixed prefix and the next period
	private void receivedMessage(String message) {
		// For "Your one-time code is 4821. Thanks" the first split gives "4821. Thanks" and the
		// second gives "4821", which goes into the field and is submitted through onVerify. A body
		// without the prefix throws here, and the receiver's catch absorbs it.
		message = message.split("Your one-time code is ")[1];
		String code = message.split("\\.")[0];
		verificationEdit.setText(code);
		onVerify();
	}

	BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				// ---get the SMS message passed in---
				if (intent.getAction().equals(SMS_RECEIVED)) {
					Bundle bundle = intent.getExtras();
					SmsMessage[] msgs = null;
					if (bundle != null) {
						// ---retrieve the SMS message received---
						Object[] pdus = (Object[]) bundle.get("pdus");
						// Each PDU becomes one SmsMessage; only messages whose sender
						// checkMsgAddress accepts are parsed for a code.
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						}
						for (SmsMessage msg : msgs) {
							boolean isSSMsg = NumberValidationActivity.checkMsgAddress(getApplicationContext(), msg.getDisplayOriginatingAddress());
							if (isSSMsg) {
								receivedMessage(msg.getMessageBody());
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure in decoding or parsing, including a message without the expected
				// text, is printed and dropped.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		SSEventsManager.logActivityStart(ViewCash.this, ViewCash.this);
		// Registered at each start, as onStop removes it.
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);

		try {
			registerReceiver(receiver_SMS, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(ViewCash.this, ViewCash.this);
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, so the call is guarded.
			unregisterReceiver(receiver_SMS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToastTopLong(final String text) {
		// Posts to the UI thread, so the background tasks can call it too; the toast shows at the
		// top centre.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

}
