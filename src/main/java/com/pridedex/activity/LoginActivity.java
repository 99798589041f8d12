/*
 * Shows a login form that takes a first name, last name and ten-character mobile number, or builds
 * generated details when the user skips, and registers them with a web call run in an AsyncTask.
 * In onCreate, a stored user row in the local database sends the user straight to the dashboard;
 * otherwise the form views are bound. Offer, brand and poll extras from the launching intent, the
 * device ID cached in default shared preferences and the current GCM registration ID all go with
 * the request. The background task copies reply fields into activity fields, and onPostExecute
 * reads them. When the server's GCM ID matches the local one, or the user skipped, the user is
 * stored and the next screen opened; a normal login with a mismatch sends the details to number
 * validation instead.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	String gcm_id;
//	values from the intent which are sent when taking registration
	int brand_id;
	/**
	 * Both IDs become -1 when the launching intent lacks the extra (see getFirstOfferData) and are
	 * passed unchanged to the register call.
	 */
	int offer_id;

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String DISPLAY_MESSAGE_ACTION = "com.example.fyda.activity.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Minimum trimmed length for both first and last name; with 1, a name made only of spaces
	 * fails isValidName.
	 */
	private static int MIN_NAME = 1;
	
	private EditText inputMobileNumber;
	private EditText inputName;
	private EditText inputLastName;
	EditText inputPassword;
	private CheckBox privacyCheckBox;
	TextView loginErrorMsg;
	Button btnLogin;
	Button btnLinkToRegister;
	Button home;
	Button menuNav;
	private int amount;
	private TextView loginText;
	private TextView rewardText;
	
	/**
	 * Row count of the local user table; any value above 0 means an earlier login was stored.
	 */
	int logined;
	/**
	 * Server flag from the login reply: 0 selects the new-user first-receipt toast and any other
	 * value the returning-user one; it is forwarded as a string to number validation.
	 */
	int old_user;
	// JSON Response node names
	static String KEY_SUCCESS = "success";
	static String KEY_ERROR = "error";
	static String KEY_ERROR_MSG = "error_msg";
	static String KEY_UID = "id";
	static String KEY_MOBILENUMBER = "mobileNumber";
	static String KEY_EMAIL = "email";
	UserFunctions userFunction = new UserFunctions();
	ProgressDialog progDailog;
	DatabaseHandler helper;
	Cursor cursor;
	String userId;
	String valid_gcm_id;
	/**
	 * Set by skipLogin; it chooses skipRegisterUser over registerUser and, on a GCM mismatch, a
	 * direct dashboard login instead of number validation.
	 */
	private boolean skipRegister = false;
	String activity_type;
	String poll_selection;
	String given_answer;
	/**
	 * Empty until read from preferences or filled by GetDeviceId; LoginUser sends whatever value
	 * it holds when it runs.
	 */
	private String android_id = "";
	
	private String mobileNumber;
	private String loginName;
	private String lastName;
	String password;
	private String emailId;
	
	/**
	 * Holds the reply's success field; onPostExecute treats anything but 1 as a failed
	 * registration.
	 */
	String response= "";
	/**
	 * Sent empty with the request, then replaced by the server's share_id on success.
	 */
	String shareId = "";
	String uCode;
	
	/**
	 * 1 when launched after a first receipt: it keeps the reward text visible, goes to the server
	 * and picks the success toast after login.
	 */
	private int isFirstReceipt = 0;
//	By default show dashboard
	private boolean showDashboard = true;
	
	/**
	 * Sets up the links and font and reads the launch extras, then either forwards a stored user
	 * to the dashboard or binds the login form; the device ID is read once and cached in
	 * preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		TextView privacy_link = (TextView) findViewById(R.id.privacy_link);
		TextView terms_link = (TextView) findViewById(R.id.terms_link);

		String linkTxt = getResources().getString(R.string.privacy_policy_link);
		privacy_link.setText(Html.fromHtml(linkTxt));
		privacy_link.setMovementMethod(LinkMovementMethod.getInstance());
		
		String linkTxt2 = getResources().getString(R.string.privacy_terms_link);
		terms_link.setText(Html.fromHtml(linkTxt2));
		terms_link.setMovementMethod(LinkMovementMethod.getInstance());
		
		loginText = (TextView) findViewById(R.id.loginText);
		rewardText = (TextView) findViewById(R.id.rewardText);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "PRESTIGEELITESTD-BD.OTF");
        loginText.setTypeface(typeface);
		
		// Allow network calls on the main thread
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		  }
		
		// Defaults to 0, which hides the reward banner.
		isFirstReceipt = getIntent().getIntExtra("is_first_receipt", 0);		
		if (isFirstReceipt == 0){
			rewardText.setVisibility(View.GONE);
		}
		amount = getIntent().getIntExtra("first_offer_amount", 0);
		// An EXIT extra closes this screen; finish only marks it for closing, so the rest of
		// onCreate still runs.
		if(getIntent().getBooleanExtra("EXIT", false))
		{
			LoginActivity.this.finish();
		}
		
		
		helper = new DatabaseHandler(this);
		logined = helper.getRowCount();
		// A stored row means a previous login succeeded, so the dashboard opens with CLEAR_TOP and
		// the form is never bound.
		if(logined > 0){
			Intent dashboard = new Intent (getApplicationContext(), DashboardActivity.class);
			dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboard);
			finish();
		}else{
			
			mSetLayout();
		}
		System.out.println("GCM code is " + gcm_id);
		
		getFirstOfferData();
		
		// An empty stored value means the device ID was never cached, so GetDeviceId reads it and
		// saves it.
		if(getPreferences("android_id", "").equalsIgnoreCase("")){
			new GetDeviceId().execute();
		}else{
			android_id = getPreferences("android_id", "");
		}
	}

	/**
	 * Missing offer or brand IDs become -1 and a missing activity type becomes empty, while poll
	 * selection and answer may stay null.
	 */
	private void getFirstOfferData() {
		offer_id = getIntent().getIntExtra("offer_id", -1);
		brand_id = getIntent().getIntExtra("brand_id", -1);
		activity_type = getIntent().getStringExtra("activity_type");
		if (activity_type == null)
			activity_type = "";
		poll_selection = getIntent().getStringExtra("poll_selection");
		given_answer = getIntent().getStringExtra("given_answer");
	}
	
	/**
	 * Result code 2 is the code LoginUser sets on success; it is passed back to the caller and
	 * this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 2)
		{
			setResult(2);
			finish();
			System.out.println("Inside Login Result");
		}
	}
	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Reads the message extra and shows it in a long toast.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
			 
			// Showing received message
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Called only when no user is stored, so on the dashboard-forwarding path these fields stay
	 * null.
	 */
	private void mSetLayout() {
		inputMobileNumber = (EditText) findViewById(R.id.loginEmail);
		inputName = (EditText) findViewById(R.id.loginName);
		inputLastName = (EditText) findViewById(R.id.lastName);
		inputPassword = (EditText) findViewById(R.id.loginPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLinkToRegister = (Button) findViewById(R.id.btnLinkToRegisterScreen);
		loginErrorMsg = (TextView) findViewById(R.id.login_error);
		privacyCheckBox = (CheckBox) findViewById(R.id.privacyCheckBox);
	}
	

	/*
	 * dismiss keyboard
	 */
	private void dismissKeyboard(View myView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
	}
	
	public void skipLogin(View view){
		dismissKeyboard(inputMobileNumber);
		skipRegister = true;
		
		mobileNumber = System.currentTimeMillis()+"";
		loginName = "first name";
		lastName = "last name";
		password = "pass";
		emailId = mobileNumber + "@mail.com";
		
		Log.d("Button", "Skip login");
		// Saved before the request runs, so it stays set even if the server call fails.
		savePreferences("login_skipped", true);
		new LoginUser().execute();
	}

	/**
	 * Login on click, call web services
	 * 
	 * @param view
	 */
	public void mLog_in(View view) {
		// Checks run in order: both names non-blank, then number and first name non-empty, then
		// exactly 10 characters, then privacy box ticked. Only after all pass does LoginUser run,
		// and the first failed check shows one top-aligned toast.
		dismissKeyboard(inputMobileNumber);
		skipRegister = false;
		mobileNumber = inputMobileNumber.getText().toString();
		loginName = inputName.getText().toString();
		lastName = inputLastName.getText().toString();
		password = inputPassword.getText().toString();
		Log.d("Button", "Login");
		
		if (!isValidName()) {
			showToast(getString(R.string.login_enter_valid_name), true);
		} else if (!mobileNumber.equalsIgnoreCase("") && !loginName.equalsIgnoreCase("")) {
			
			// Both bounds are 10, so only a 10-character entry passes; e.g. 9 or 11 characters
			// show the correct-number toast, and the check counts characters rather than digits.
			if (mobileNumber.length() >= 10 && mobileNumber.length() <= 10) {
				if (!privacyCheckBox.isChecked()) {
					showToast(getString(R.string.login_agree_privacy), true);
				} else {
					new LoginUser().execute();
				}
			} else {
				showToast(getString(R.string.login_correct_number), true);
			}

		} else {
			showToast(getString(R.string.login_enter_all_fields), true);
		}
	}

	/*
	 * check for minimum name. Returns true if valid else false
	 */
	private boolean isValidName() {
		// Trimming makes names made only of spaces count as empty.
		return loginName.trim().length() >= MIN_NAME && lastName.trim().length() >= MIN_NAME;
	}
	
	/**
	 * show toast during on Ui threads
	 * 
	 * @param text
	 */
	private void showToast(final String text, final boolean toTop) {
		// Posting to the UI thread lets callers on any thread show a toast; toTop pins it to the
		// top centre.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(toTop){
					Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else{
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * show toast during on Ui threads
	 * 
	 * @param text
	 */
	private void showToastLong(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/*
	 * Save boolean value into shared preferences
	 */
	private void savePreferences(String key, boolean value) {
		// commit writes synchronously, so the value is stored before the next step reads it.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Reads a string from the same default preferences the savers write to, returning defValue
	 * when the key is absent.
	 */
	private String getPreferences(String key, String defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getString(key, defValue);
	}
	
	/*
	 * GCM registration id returned by the server after login
	 */
	String received_gcm_id;

	@Override
	protected void onResume() {
		super.onResume();

		// Reports app activation to Facebook app events while this screen is visible; onPause
		// reports deactivation.
		AppEventsLogger.activateApp(this);;
	};

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);;
	};
	
	/**
	 * Reads ANDROID_ID in doInBackground and saves it in onPostExecute; it writes the activity
	 * field directly, so a LoginUser started earlier may send the empty value.
	 */
	private class GetDeviceId extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
//			Device id
			android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			savePreferences("android_id", android_id);
		}
		
	}
	
	/**
	 * doInBackground runs the register or skip request and parses the reply into activity fields,
	 * then onPostExecute routes the user; the progress dialog from onPreExecute is dismissed on
	 * both the success and failure branches.
	 */
	public class LoginUser extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			progDailog = ProgressDialog.show(LoginActivity.this, "Please wait ...", "Signing In ...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json;
			UserFunctions userFunction = new UserFunctions();
			// Fetched on each attempt so it can be compared with the ID the server returns.
			valid_gcm_id = GCMHelper.getRegistrationId(LoginActivity.this);
			
			if (!skipRegister) {
				json = userFunction.registerUser(loginName, lastName, mobileNumber,
					 password, isFirstReceipt, valid_gcm_id,
					 shareId, offer_id, brand_id, activity_type, poll_selection, given_answer, InstallerService.getReferrer(getApplicationContext()),
					 InstallerService.getSource(getApplicationContext()), android_id);
			} else {
				json = userFunction.skipRegisterUser(loginName, lastName, mobileNumber,
						 emailId, password, isFirstReceipt, valid_gcm_id,
						 shareId, offer_id, brand_id, activity_type, poll_selection, given_answer, InstallerService.getReferrer(getApplicationContext()),
						 InstallerService.getSource(getApplicationContext()), android_id);
			}
			if (json != null) {
				try {
					// A success reply missing any required field throws here and leaves later
					// fields unset.
					response = json.getString("success");
					if (response.equalsIgnoreCase("1")) {
						userId = json.getString("user_id");
						shareId = json.getString("share_id");
						old_user = json.getInt("old_user");
						mobileNumber = json.getString("mob_no");
						received_gcm_id = json.getString("gcm_reg_id");
						uCode = json.getString("u_code");
						// Has its own try so a reply without show_cat keeps the current
						// showDashboard value.
						try{
							showDashboard = json.getString("show_cat").equalsIgnoreCase("1");
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					System.out.println("User Id is " + userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply, or any success value other than 1, leads to the register-failed toast.
			if (response.equalsIgnoreCase("1")) {
				// Dismiss the progress bar
				progDailog.dismiss();
				// Check for login response
				if (userId.equalsIgnoreCase("0")) {
					// Error in login
					progDailog.dismiss();
					// A user ID of 0 in an otherwise successful reply counts as a failed login and
					// keeps the form open.
					showToast(getString(R.string.login_login_failed), true);
				} else {
					System.out.println("old user value " + old_user);
					// Result 2 tells the caller that login finished; it is the same code
					// onActivityResult forwards.
					setResult(2);
					// Matching both old and new gcm id
					if (received_gcm_id.equalsIgnoreCase(valid_gcm_id)) {

						// With matching IDs the user is stored locally, which makes later launches
						// skip the form, and show_cat chooses the dashboard or the brand list.
						SSEventsManager.logEventEnterNumber(LoginActivity.this, mobileNumber);
						helper.addUser(mobileNumber, userId, shareId, uCode);

						/*
						 * initiating dashboard Activity Since, user can also
						 * come here using skip login button
						 */
						Intent dashboard;
						if(showDashboard){
							dashboard = new Intent(getApplicationContext(),
									DashboardActivity.class);
						}else{
							dashboard = new Intent(getApplicationContext(),
									SearchByBrandList.class);
						}
						startActivity(dashboard);
						// First-receipt users get different toasts: old_user 0 gets the new-user
						// text, any other value the returning-user text.
						if(isFirstReceipt == 1){
							if(old_user == 0){
								showToastLong(getString(R.string.login_first_receipt_success));
							}else{
								showToastLong(getString(R.string.login_first_receipt_success_old_user));
							}
						}											
					} else {
						// GCM ids differ: send the user's details to the
						// number validation activity. Else, directly login if
						// user skipped the registration

						if (!skipRegister) { 
							// On a normal login with a mismatch nothing is stored here; both GCM
							// IDs and the server's details go to number validation.
							Intent numValIntent = new Intent(
									getApplicationContext(),
									NumberValidationActivity.class);
							numValIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							numValIntent.putExtra("is_first_receipt", isFirstReceipt);
							numValIntent.putExtra("login_from", "number");
							numValIntent.putExtra("user_id", userId);
							numValIntent.putExtra("mob_no", mobileNumber);
							numValIntent.putExtra("share_id", shareId);
							numValIntent.putExtra("old_user", ""+old_user);
							numValIntent.putExtra("received_gcm", received_gcm_id);
							numValIntent.putExtra("generated_gcm", valid_gcm_id);
							numValIntent.putExtra("u_code", uCode);
							startActivity(numValIntent);
						} else {

							// Skipped logins bypass number validation and are stored even when the
							// IDs differ.
							helper.addUser(mobileNumber, userId, shareId, uCode);
							// initiating dashboard Activity
							Intent dashboard = new Intent(
									getApplicationContext(),
									DashboardActivity.class);
							startActivity(dashboard);
						}
					}
					// Closes the form on every path where the user ID is not 0, so Back does not
					// return here.
					finish();
				}
				// Marks the terms popup as shown for any reply with success 1, including the user
				// ID 0 case.
				savePreferences(SplashActivity.TERMS_POPUP_SHOWN, true);
			} else {
				// Error in login
				progDailog.dismiss();
				showToast(getString(R.string.login_register_failed), true);
			}
		}
	};
}
