/*
 * Confirms a user's mobile number during login, following the route named by the "login_from"
 * extra. On the "facebook" route it either goes straight on or asks for a number, and
 * ConfirmMobile then has the server issue a code. On the "number" route it opens the code screen
 * at once. A code can be typed or read from an incoming SMS whose sender matches SMS_SENDER_ID,
 * and either way onVerify starts UserRegister, which stores the user in DatabaseHandler and opens
 * the next screen. The two AsyncTasks pass their results through shared activity fields (response,
 * userId, uCode, smscode, mobile, showDashboard), not through their return values.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberValidationActivity extends Activity {
	/**
	 * Matched, ignoring case, against the text after the first dash of an SMS originating address
	 * in checkMsgAddress.
	 */
	private static final String SMS_SENDER_ID = "FYDAPP";
	/**
	 * Delay in milliseconds, here 20 s, before the timeout runnable shows the not-verified dialog.
	 */
	private static final int CODE_TIMEOUT = 20000;
	TextView verificationText;
	DatabaseHandler helper;
	EditText verificationEdit;
	ProgressDialog progDailog;
	String mobile;
	String smscode;
	String login_from;
	EditText mobileInput;
	String old_user;
	String received_gcm;
	String share_id;
	String generated_gcm;
	String user_name;
	String user_city;
	String user_gender;
	String user_email;
	String user_age;
	long facebook_id;
	private int gender;
	/**
	 * Parsed from "profile_count" by UserRegister and stays -1 until a response carries that key.
	 */
	private int profileUpdateCount = -1;
	private boolean proceedWithoutCode = false;
	JSONObject json;
	/**
	 * Server "success" value written by both tasks in doInBackground and read in their
	 * onPostExecute. Because it starts empty, a null response before any success compares unequal
	 * to "1" and counts as not verified.
	 */
	String response = "";
	String userId;
	String uCode;
	/**
	 * Taken from the "is_first_receipt" extra. A value of 1 makes each success path show a
	 * first-receipt toast, worded according to old_user.
	 */
	private int isFirstReceipt = 0;
	/**
	 * Picks the next screen: true opens DashboardActivity and false opens SearchByBrandList.
	 * UserRegister overwrites it from "show_cat", where "1" means true.
	 */
	private boolean showDashboard = true;
	// Runs the timeout dialog; posted once the code screen shows, removed in onDestroy.
	private final Handler handler = new Handler();
	private Runnable timeout;
	/**
	 * Prevents onResume from registering the same receiver again on later resumes.
	 */
	private boolean smsReceiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		helper = new DatabaseHandler(this);
		login_from = getIntent().getStringExtra("login_from");
		uCode = getIntent().getStringExtra("u_code");
		if (login_from.equalsIgnoreCase("facebook")) {
			isFirstReceipt = getIntent().getIntExtra("is_first_receipt", 0);
			mobile = getIntent().getStringExtra("mob_no");
			userId = getIntent().getStringExtra("user_id");
			share_id = getIntent().getStringExtra("share_id");
			old_user = getIntent().getStringExtra("old_user");
			received_gcm = getIntent().getStringExtra("received_gcm");
			generated_gcm = getIntent().getStringExtra("generated_gcm");
			user_name = getIntent().getStringExtra("user_name");
			user_email = getIntent().getStringExtra("user_email");
			user_age = getIntent().getStringExtra("user_age");
			user_city = getIntent().getStringExtra("user_city");
			user_gender = getIntent().getStringExtra("user_gender");
			// The "facebook_id" extra must be a decimal long, or Long.parseLong throws and
			// creation fails.
			facebook_id = Long.parseLong(getIntent().getStringExtra(
					"facebook_id"));
			// Case-insensitive mapping: "Male" gives 1, "female" gives 2, and anything else gives
			// -1.
			if (user_gender.equalsIgnoreCase("male"))
				gender = 1;
			else if (user_gender.equalsIgnoreCase("female"))
				gender = 2;
			else
				gender = -1;
			if (old_user.equalsIgnoreCase("1")) {
				// For an old user, a stored mobile of "0" means no number is on record, so the
				// number-entry layout is shown.
				if (mobile.equalsIgnoreCase("0")) {
					System.out.println("Not Authorised");
					setContentView(R.layout.mobile_confirm_layout);
					mobileInput = (EditText) findViewById(R.id.editTextMobileInput);
				} else {
					if ("https://api.example/savings/data/".contains("International")) {
						helper.addUser(mobile, userId, share_id, uCode);
						helper.addAuthorised(1, userId, mobile);
						Intent intent = new Intent(getApplicationContext(),
								ViewEditProfile.class);
						intent.putExtra("is_first_login", true);
						startActivity(intent);
						finish();
					}
					// Equal received and generated push ids mean the user is already authorised.
					// The user is stored and the next screen opens with no code. Otherwise
					// ConfirmMobile asks the server for a code for the stored number.
					if (received_gcm.equalsIgnoreCase(generated_gcm)) {
						System.out.println("Authorised");
						helper.addUser(mobile, userId, share_id, uCode);
						Intent intent;
						if (showDashboard)
							intent = new Intent(getApplicationContext(),
									DashboardActivity.class);
						else
							intent = new Intent(getApplicationContext(),
									SearchByBrandList.class);
						if (isFirstReceipt == 1) {
							if (old_user.equalsIgnoreCase("0"))
								showToastLong(getString(R.string.login_first_receipt_success));
							else
								showToastLong(getString(R.string.login_first_receipt_success_old_user));
						}
						startActivity(intent);
						finish();
					} else
						new ConfirmMobile().execute();

				}
			} else if (old_user.equalsIgnoreCase("0")) {

				// New users on this route always type a number first, through confirmMobile.
				System.out.println("Not Authorised");
				setContentView(R.layout.mobile_confirm_layout);
				mobileInput = (EditText) findViewById(R.id.editTextMobileInput);
			}

		} else if (login_from.equalsIgnoreCase("number")) {
			setContentView(R.layout.number_validation_layout);

			mobile = getIntent().getStringExtra("mob_no");
			userId = getIntent().getStringExtra("user_id");
			share_id = getIntent().getStringExtra("share_id");
			old_user = getIntent().getStringExtra("old_user");
			received_gcm = getIntent().getStringExtra("received_gcm");
			generated_gcm = getIntent().getStringExtra("generated_gcm");
			isFirstReceipt = getIntent().getIntExtra("is_first_receipt", 0);
			if ("https://api.example/savings/data/".contains("International")) {
				helper.addUser(mobile, userId, share_id, uCode);
				helper.addAuthorised(1, userId, mobile);
				Intent intent = new Intent(getApplicationContext(),
						ViewEditProfile.class);
				intent.putExtra("is_first_login", true);
				startActivity(intent);
				finish();
			}
			// Same shortcut as on the "facebook" route: an old user whose push ids match skips
			// code entry.
			if (old_user.equalsIgnoreCase("1")) {
				if (received_gcm.equalsIgnoreCase(generated_gcm)) {

					System.out.println("Authorised");
					helper.addUser(mobile, userId, share_id, uCode);
					Intent intent;
					if (showDashboard)
						intent = new Intent(getApplicationContext(),
								DashboardActivity.class);
					else
						intent = new Intent(getApplicationContext(),
								SearchByBrandList.class);
					startActivity(intent);
					if (isFirstReceipt == 1) {
						if (old_user.equalsIgnoreCase("0"))
							showToastLong(getString(R.string.login_first_receipt_success));
						else
							showToastLong(getString(R.string.login_first_receipt_success_old_user));
					}
					finish();
				}
			}
			// Binding verificationEdit here is what lets the timeout below be scheduled on this
			// route.
			verificationText = (TextView) findViewById(R.id.textViewValidationText);
			verificationEdit = (EditText) findViewById(R.id.editText1);
			verificationText.setText(getString(
					R.string.number_verification_text, mobile));
		}

		System.out.println("User id mobile no. " + userId + " " + mobile + " "
				+ smscode);
		// Any exception raised while the dialog is shown is printed and swallowed, so the posted
		// callback cannot crash the activity.
		timeout = new Runnable() {

			@Override
			public void run() {

				try {
					showNotVerifiedDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// While the number is still to be confirmed, ConfirmMobile posts it once the code screen
		// shows.
		if (verificationEdit != null)
			handler.postDelayed(timeout, CODE_TIMEOUT);
	}

	private void dismissKeyboard(View myView) {
		// The view must be non-null, because its window token selects the input window to hide.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
	}

	/**
	 * Click handler for the number-entry layout. Empty text shows a toast and sends nothing. Any
	 * other text is sent unchecked to ConfirmMobile.
	 */
	public void confirmMobile(View view) {
		dismissKeyboard(mobileInput);
		mobile = mobileInput.getText().toString();
		if (mobile.equalsIgnoreCase(""))
			Toast.makeText(getApplicationContext(), "Please Enter Mobile",
					Toast.LENGTH_SHORT).show();
		else {

			new ConfirmMobile().execute();
		}
	}

	/**
	 * Closes the screen without writing an authorised flag, unlike cancel and onBackPressed.
	 */
	public void cancelMobile(View view) {
		finish();

	}

	public void verify(View view) {
		dismissKeyboard(verificationEdit);
		onVerify();
	}

	private void onVerify() {
		// Looked up again because ConfirmMobile may have replaced the layout after onCreate bound
		// the field.
		verificationEdit = (EditText) findViewById(R.id.editText1);
		// Only a non-empty code is submitted. Typed codes and codes filled in by receivedMessage
		// both pass this check.
		if (!verificationEdit.getText().toString().equalsIgnoreCase("")) {

			smscode = verificationEdit.getText().toString();
			new UserRegister().execute();
		} else {
			Toast.makeText(this, "Please enter the code you received",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the number, the code, the ids and the install referrer for verification, and copies
	 * the reply into activity fields. onPostExecute then decides from response.
	 */
	public class UserRegister extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			progDailog = ProgressDialog.show(NumberValidationActivity.this,
					"Please wait ...", "Verification In Progress ...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			json = null;
			UserFunctions userFunction = new UserFunctions();
			if (login_from.equalsIgnoreCase("facebook")) {
				System.out.println("Facebook id " + facebook_id);
				json = userFunction.verifyNumber(mobile, smscode, userId,
						generated_gcm, share_id, user_name, user_age,
						user_email, user_city, gender, facebook_id);
			}
			json = userFunction.verifyNumber(mobile, smscode, userId,
					generated_gcm, share_id, InstallerService.getReferrer(getApplicationContext()));
			// The reads run in sequence inside one try. A missing "profile_count" therefore leaves
			// uCode at its old value. A missing "show_cat" alone is caught by the inner try and
			// leaves showDashboard unchanged.
			if (json != null) {
				try {
					response = json.getString("success");
					userId = json.getString("user_id");
					profileUpdateCount = Integer.parseInt(json
							.getString("profile_count"));
					uCode = json.getString("u_code");
					System.out.println("USer ID is " + userId);
					try {


						showDashboard = json.getString("show_cat")
								.equalsIgnoreCase("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progDailog.dismiss();

			// On success the user is stored and marked authorised 1 before the next screen opens
			// with "is_first_login" set.
			if (response.equalsIgnoreCase("1")) {
				helper.addUser(mobile, userId, share_id, uCode);
				helper.addAuthorised(1, userId, mobile);
				final Intent intent;
				if (showDashboard)
					intent = new Intent(getApplicationContext(),
							DashboardActivity.class);
				else
					intent = new Intent(getApplicationContext(),
							SearchByBrandList.class);

				intent.putExtra("is_first_login", true);
				if (isFirstReceipt == 1) {
					if (old_user.equalsIgnoreCase("0"))
						showToastLong(getString(R.string.login_first_receipt_success));
					else
						showToastLong(getString(R.string.login_first_receipt_success_old_user));
				}
				startActivity(intent);

				finish();
			} else
				Toast.makeText(getApplicationContext(), "Number Not Verified",
						Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Asks the server to issue a code for mobile. Its reply supplies user_id, smscode and mob_no,
	 * which replace the current fields.
	 */
	public class ConfirmMobile extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			progDailog = ProgressDialog.show(NumberValidationActivity.this,
					"Please wait ...", "Verification In Progress ...", true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progDailog.dismiss();
			// On success this swaps in the code-entry layout and rebinds both views, so onVerify
			// and receivedMessage find editText1.
			if (response.equalsIgnoreCase("1")) {
				setContentView(R.layout.number_validation_layout);
				verificationText = (TextView) findViewById(R.id.textViewValidationText);
				verificationEdit = (EditText) findViewById(R.id.editText1);
				verificationText.setText(getString(
						R.string.number_verification_text, mobile));
				handler.postDelayed(timeout, CODE_TIMEOUT);

			} else {

				Toast.makeText(getApplicationContext(), "Number Not Verified",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			System.out.println("Facebook values " + mobile + " " + old_user
					+ " " + userId);
			json = userFunction.verifyfacebookNumber(mobile, old_user, userId);
			if (json != null) {
				try {
					response = json.getString("success");
					userId = json.getString("user_id");
					smscode = json.getString("smscode");
					// The server's mob_no replaces the typed number, so the on-screen text and the
					// later verification use the server's value.
					mobile = json.getString("mob_no");
					System.out.println("USer ID is " + userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public void cancel(View view) {
		// Records authorised 0 before closing. onBackPressed writes the same flag.
		helper.addAuthorised(0, userId, mobile);
		finish();

	}

	@Override
	public void onBackPressed() {
		helper.addAuthorised(0, userId, mobile);
		super.onBackPressed();
	}

	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String DISPLAY_ORG_ADDRESS = "display_originating_address";

	/**
	 * Takes the text between the first and second dashes. For example, "AB-FYDAPP" gives "FYDAPP"
	 * and matches. An address with no dash makes index 1 out of range and throws, and onReceive's
	 * catch absorbs it.
	 */
	public static boolean checkMsgAddress(Context context, String address) {
		boolean isValidSMS = false;

		String senderId = address.split("-")[1];

		if (senderId.equalsIgnoreCase(SMS_SENDER_ID)) {
			isValidSMS = true;
		}
		return isValidSMS;
	}

	private void receivedMessage(String msg) {
		// Extract verificiation code from text
		String code = msg.split("Your one-time code is ")[1].split("\\.")[0];
		verificationEdit.setText(code);
		// Submits the extracted code exactly as if the user had typed it and pressed verify.
		onVerify();

	}

	/**
	 * Rebuilds an SmsMessage from each raw pdu in the broadcast, then checks each sender. Each
	 * matching message starts its own verification.
	 */
	BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(SMS_RECEIVED)) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// A missing "pdus" entry makes pdus.length throw, and the catch below
						// prints and swallows that exception.
						Object[] pdus = (Object[]) bundle.get("pdus");
						final SmsMessage[] messages = new SmsMessage[pdus.length];
						for (int i = 0; i < pdus.length; i++) {
							messages[i] = SmsMessage
									.createFromPdu((byte[]) pdus[i]);
						}
						for (SmsMessage message : messages) {
							if (checkMsgAddress(getApplicationContext(),
									message.getDisplayOriginatingAddress())) {
								receivedMessage(message.getMessageBody());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	private void showNotVerifiedDialog() {
		final Dialog dialog = new Dialog(this);

		// Cannot be cancelled, so the OK button is the only way to close it.
		dialog.setCancelable(false);
		// A colour value of 0 gives the dialog window a fully transparent background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_not_verified_dialog);
		dialog.setTitle(null);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A code of "-1" goes through UserRegister like a typed code, so the server
				// decides whether the user may proceed without one.
				smscode = "-1";
				proceedWithoutCode = true;
				new UserRegister().execute();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered once, on the first resume; onDestroy unregisters it.
		if (receiver_SMS != null && !smsReceiverRegistered) {
			IntentFilter filter = new IntentFilter(SMS_RECEIVED);
			try {
				registerReceiver(receiver_SMS, filter);
				smsReceiverRegistered = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timeout, so the dialog is not shown after the activity is gone.
		handler.removeCallbacks(timeout);
		if (receiver_SMS != null) {
			// The unregister is guarded only by the receiver being non-null, so a receiver that
			// was never registered makes it throw, and the catch prints the error.
			try {
				unregisterReceiver(receiver_SMS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showToast(final String text, final boolean toTop) {
		// Posts to the UI thread, so any thread can call it. When toTop is true the toast is
		// placed at the top centre.
		runOnUiThread(new Runnable() {
			public void run() {
				if (toTop) {
					Toast toast = Toast.makeText(getApplicationContext(), text,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
					toast.show();
				} else
					Toast.makeText(getApplicationContext(), text,
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showToastLong(final String text) {
		// Posted through runOnUiThread for the same reason, so success paths can call it from any
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
