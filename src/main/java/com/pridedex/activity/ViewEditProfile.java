/*
 * Shows the signed-in user's profile for viewing and editing. onCreate reads the local user id,
 * builds the birth-date spinners and starts GetUser, which fetches the profile from the server
 * into activity fields. If the server says the phone number is not verified, a verification dialog
 * comes first: ResendCode sends a code by SMS and VerifyUser checks it, and an SMS receiver
 * registered in onStart can fill the code in by itself. On submit, mViewEditSubmit validates the
 * form and the allowed update count, then updateProfile runs SubmitUser. The background tasks
 * share state through fields such as auth_user, the user strings and year/month/day, which are
 * written in doInBackground and read in onPostExecute.
 */
package com.pridedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ViewEditProfile extends Activity {
	
	/**
	 * Only this id builds a dialog in onCreateDialog; any other id gets null.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private EditText userNameText, userEmailText, userContactText, userAgeText, lastNameText;
	Button _infoButton;
	private TextView instTxt;
	private RadioGroup genderRG;
	RadioButton maleButton, femaleButton;
	DatabaseHandler helper;
	Cursor cursor;
	int userId;
	Button submit;
	SlidingMenu slidingMenu;
	String todayDate;
	/**
	 * Stays -1 until GetUser reads profile_update_count. mViewEditSubmit submits directly on 0,
	 * asks for confirmation on 1, and refuses any other value, including this -1.
	 */
	int profileUpdateCount = -1;
	ProgressDialog progressDialog;
	private Dialog verifyDialog;
	private EditText verificationEdit;
	private String smscode;
	/**
	 * Set by GetUser from is_verified. GetUser.onPostExecute uses it to choose between filling the
	 * form and showing the verification dialog.
	 */
	private boolean isNumberVerified = false;
	private String resendSuccess = "0";
	/**
	 * Birth date shared by the spinners, the date dialog and getAge. month is zero-based as in
	 * Calendar.MONTH, while day is 1-based.
	 */
	private int month;
	private int year;
	private int day;
	Spinner yearSpinner;
	Spinner monthSpinner;
	Spinner daySpinner;
	/**
	 * getAge must exceed this value, so the user must be at least 18; the refusal message prints
	 * minAge + 1.
	 */
	int minAge = 17;
	private Calendar calendar;
	private DatePickerDialog datePickerDialog;
	/**
	 * Set by dialogListener; datePickerListener applies the picked date only when this is true.
	 */
	boolean isDateSelected = false;
	RelativeLayout content;
	FrameLayout slideMenu;
	/**
	 * Read from the is_first_login extra. When true there is no sliding menu, back needs a double
	 * press, and submit skips the update-count check.
	 */
	public boolean isFirstLogin = false;
	public boolean isFromRedeem = false;
	private Button resendCodeButton;
	/*
	 * User Related
	 * */
	private JSONObject getUserJSON;
	private String getUserSuccess;
	private String userName;
	private String lastName;
	String userEmail;
	String userContact;
	String userAge;
	String userGender;
	String userCity;
	String[] strArray;
	private String submitResponse;
	private JSONObject submitUserJSON;
	private JSONObject resendJSON;
	private JSONObject verifyJSON;
	private String verifySuccess;
	
	/*
	 * Network Code and Type
	 */

	String network_code, network_plan;
	/**
	 * Mirrors the checked radio button: 0 male, 1 female, -1 none.
	 */
	int genderPosition;
	/**
	 * True for 2000 ms after the first back press on first login; a second press inside that
	 * window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * Action used both for the filter registered in onStart and for the check in receiver_SMS.
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_edit_profile);
		
		// Fills the spinners before year/month/day are read from the calendar; setSpinnerDate
		// later moves them to today.
		this.setDateSpinners();

		_infoButton = (Button) this.findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		
		instTxt = (TextView) this.findViewById(R.id.instTxt);

		userNameText = (EditText) this.findViewById(R.id.userName);
		lastNameText = (EditText) this.findViewById(R.id.lastName);
		userEmailText = (EditText) this.findViewById(R.id.loginEmail);
		userContactText = (EditText) this.findViewById(R.id.contact);
		userAgeText = (EditText) this.findViewById(R.id.age);
		genderSpinner = (Spinner) this.findViewById(R.id.spinnerGender);
		genderRG = (RadioGroup) this.findViewById(R.id.genderRG);
		femaleButton = (RadioButton) this.findViewById(R.id.femaleButton);
		maleButton = (RadioButton) this.findViewById(R.id.maleButton);
		submit = (Button) this.findViewById(R.id.btnSubmit);
		helper = new DatabaseHandler(this);
		// Takes the user id from column 3 of the first row. A local user row must exist, because
		// the result of moveToFirst is not checked before getInt.
		cursor = helper.getUserID();
		cursor.moveToFirst();
		userId = cursor.getInt(3);
		cursor.close();
		System.out.println("USer Id is "+userId);

		strArray = getResources().getStringArray(R.array.income);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added. A month value of 2 is written as 3, giving
		// year/3/day with no zero padding, the same format used by the date listeners.
		todayDate = new StringBuilder().append(year).append("/")
				.append(month + 1).append("/").append(day).toString();

		// Shows today's date until GetUser supplies the stored birth date.
		setSpinnerDate();
		isFirstLogin = getIntent().getBooleanExtra("is_first_login", false);
		isFromRedeem = getIntent().getBooleanExtra("is_from_redeem", false);

		// When both extras are set, the first-login text wins over the redeem text.
		if(isFirstLogin) {
			instTxt.setVisibility(View.VISIBLE);
			instTxt.setText(getString(R.string.profile_inst_first));
		} else if(isFromRedeem) {
			instTxt.setVisibility(View.VISIBLE);
			instTxt.setText(getString(R.string.profile_inst_redeem));
		} else {
			instTxt.setVisibility(View.GONE);
		}

		// Keeps userGender in step with the radio buttons: "1" male, "2" female, "-1" when nothing
		// is checked.
		genderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.maleButton :
					genderPosition = 0;
					userGender = "1";
					break;
				case R.id.femaleButton :
					genderPosition = 1;
					userGender = "2";
					break;
				default :
					genderPosition = -1;
					userGender = "-1";
					break;
				}
			}
		});
		
		// The title bar and sliding menu are built only outside first login, so slidingMenu stays
		// null on first login. onBackPressed and onKeyDown check isFirstLogin before touching it.
		if (!isFirstLogin) {
			TitleBarHelper titleBarHelper = new TitleBarHelper(
					getApplicationContext(), this, R.id.title_include_layout,
					userId);
			SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(
					getApplicationContext(), this, titleBarHelper);

			slidingMenu = slidingMenuHelper.getSlidingMenu();
			titleBarHelper.setSlidingMenu(slidingMenu);
		}

		helper.getProfileDetail();
		System.out.println("Inside Link Detail");

		userAgeText.setText(todayDate);

		// GetUser's onPreExecute shows the progress dialog, and its onPostExecute decides between
		// updateUI and verification.
		new GetUser().execute();
	}

	private void callDateFragment()
	{
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			// Opens on the current year/month/day fields. Both buttons go to dialogListener, which
			// records whether OK was pressed so that datePickerListener knows whether to apply the
			// date.
			datePickerDialog = new DatePickerDialog(ViewEditProfile.this,
					datePickerListener, year, month, day);
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(android.R.string.cancel), dialogListener);
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(android.R.string.ok), dialogListener);
			resultDialog = datePickerDialog;
		}

		return resultDialog;
	}

	public void mViewEditSubmit(View view) {

		// The checks run in order; the first one that fails shows a toast and nothing is
		// submitted.
		if (userNameText.getText().toString().equalsIgnoreCase("")
				|| lastNameText.getText().toString().equalsIgnoreCase("")
				|| userEmailText.getText().toString().equalsIgnoreCase("")
				|| userContactText.getText().toString().equalsIgnoreCase("")) {
			showToastTop("Please Enter All Fields.");
		} else if (!this.emailValidator(userEmailText.getText().toString())) {
			showToastTop("Please Enter Valid Email.");
		} else if (userContactText.getText().toString().length() > 10	|| userContactText.getText().toString().length() < 10) {
			showToastTop("Please Enter 10 Digit Mobile Number Excluding Starting Zero.");
		} else if (userGender.equalsIgnoreCase("-1") || userGender.equalsIgnoreCase(""))  {
			showToastTop("Please Select Gender.");
		}else if (getAge(year, month, day) <= minAge) {
			showToastTop("You must be at least " + (minAge + 1) + " yrs old...");
		} 
		else if(!isFirstLogin) {
			if (profileUpdateCount == 0) {
				this.updateProfile();
			} else if (profileUpdateCount == 1) {
				this.showProfileDialog();
			} else {
				this.showToast(this.getString(R.string.profile_no_more_update));
			}
		} else {
			// On first login the profile is submitted with no count check.
			this.updateProfile();
		}
	}

	private boolean validateDate() {

		boolean boolToReturn = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/mm/dd");
		Date dateToCompare = null;
		Date todayDate = null;
		try {
			todayDate = getZeroTimeDate(sdf.parse(this.todayDate));
			dateToCompare = getZeroTimeDate(sdf.parse(new StringBuilder().append(year)
					.append("/").append(month).append("/").append(day)
					.toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (todayDate.before(dateToCompare)) {
			boolToReturn = false;
			showToastTop("Birthday cannot be future date");
		} else if (todayDate.after(dateToCompare)) {
			boolToReturn = true;
		} else if (todayDate.equals(dateToCompare)) {
			boolToReturn = false;
			showToastTop("Birthday cannot be today");
		}

		return boolToReturn;
	}

	/**
	 * Returns the same calendar day at midnight in the default time zone, so before, after and
	 * equals compare days rather than times.
	 */
	public static Date getZeroTimeDate(Date date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}

	/**
	 * Confirmation shown when profileUpdateCount is 1. Confirm calls updateProfile and then
	 * dismisses; Cancel only dismisses.
	 */
	private void showProfileDialog() {
		final Dialog dialog = new Dialog(this);
		// The transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Requested before setContentView, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scarcity_dialog);
		dialog.setTitle(null);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		String titleStr = String.format(getString(R.string.profile_title), 0);
		title.setText(titleStr);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		desc.setVisibility(View.GONE);
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setText(" Confirm ");
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateProfile();
				dialog.dismiss();
			}
		});
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setVisibility(View.VISIBLE);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void updateProfile() {
		// Copies the form into the shared fields that SubmitUser reads on its background thread,
		// so this must happen before execute.
		userName = userNameText.getText().toString();
		lastName = lastNameText.getText().toString();
		userEmail = userEmailText.getText().toString();
		userContact = userContactText.getText().toString();
		userAge = userAgeText.getText().toString();

		// When nothing is checked the id is -1, findViewById finds no view and indexOfChild
		// returns -1. The code therefore depends on the male button being child 0 and the female
		// button child 1.
		int radioButtonID = genderRG.getCheckedRadioButtonId();
		View radioButton = genderRG.findViewById(radioButtonID);
		int idx = genderRG.indexOfChild(radioButton);

		// For example, the female button at index 1 becomes "1" and maps to userGender "2"; an
		// index of -1 maps to "3".
		String gen = new StringBuilder().append(idx).toString();

		if (gen.equalsIgnoreCase("male") || gen.equalsIgnoreCase("0")) {
			userGender = "1";
		} else if (gen.equalsIgnoreCase("female") || gen.equalsIgnoreCase("1")) {
			userGender = "2";
		} else if (gen.equalsIgnoreCase("-- Select --") || gen.equalsIgnoreCase("-1")) {
			userGender = "3";
		}

		// The task starts before the progress dialog is created. This still works because
		// onPostExecute, which dismisses progressDialog, runs on the UI thread only after this method
		// returns.
		new SubmitUser().execute();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading....");
		progressDialog.show();
	}
	
	/**
	 * Stores the string under LAST_UPDATED_CITIES in the default preferences; getLastUpdatedDate
	 * returns "0" when nothing is stored.
	 */
	private void setLastUpdatedDate(String last_date) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(LAST_UPDATED_CITIES, last_date);
		editor.commit();
	}

	private String getLastUpdatedDate() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				LAST_UPDATED_CITIES, "0");
	}
	
	private void updateUI() {
		// Runs after GetUser or after a successful VerifyUser. It proceeds only with a GetUser
		// reply whose success is "1" and whose auth_user is not "0"; otherwise it shows a toast
		// and closes the screen.
		if (getUserJSON != null && "1".equalsIgnoreCase(getUserSuccess) && !auth_user.equalsIgnoreCase("0")) {
			// Saves the fetched values locally before userAge is blanked below, so the database
			// gets the unblanked string.
			helper.addProfileData(userName, userEmail, userContact, userGender, "", userAge, userCity);

			// The server values "0" and "-1" mean no age; null makes setText show an empty field.
			if (userAge.equalsIgnoreCase("0")) {
				userAge = null;
			} else if (userAge.equalsIgnoreCase("-1")) {
				userAge = null;
			} 
			userNameText.setText(userName);
			lastNameText.setText(lastName);
			userEmailText.setText(userEmail);

			// The email field is re-enabled only when the server returned no email.
			if (userEmailText.getText().toString().equalsIgnoreCase("")) {
				userEmailText.setEnabled(true);
			}

			userContactText.setText(userContact);
			userAgeText.setText(userAge);
			// Moves the spinners to the year/month/day that GetUser parsed.
			setSpinnerDate();

			// Sets both the gender spinner and the radio buttons. Checking a radio button fires
			// the group listener, which sets userGender and genderPosition again.
			if (userGender.equalsIgnoreCase("1")) {
				genderSpinner.setSelection(1);
				maleButton.setChecked(true);
			} else if (userGender.equalsIgnoreCase("2")){
				genderSpinner.setSelection(2);
				femaleButton.setChecked(true);
			} else if (userGender.equalsIgnoreCase("3")) {
				genderSpinner.setSelection(0);
			}

			// network_plan must be an integer string here, otherwise Integer.parseInt throws.
			helper.setNetworkInfo(network_code, Integer.parseInt(network_plan));
		} else {
			if (auth_user.equalsIgnoreCase("0")) {
				this.showToastTop(this.getString(R.string.auth_error_text));
			} else {
				this.showToast("Please try again...");
			}
			this.finish();
		}
	}

	private void showVerificationScreen() {

		// The permission request does not block; the dialog is built right away, and the code can
		// also be typed by hand.
		if (!checkSMSPermission()) {
			requestSMSPermission();
		}

		verifyDialog = new Dialog(this);
		// Not cancelable, so it closes only through Cancel, which also finishes the activity, or
		// through a successful VerifyUser.
		verifyDialog.setCancelable(false);
		verifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.setContentView(R.layout.verification_dialog);
		verifyDialog.setTitle(null);

		verificationEdit = (EditText) verifyDialog.findViewById(R.id.editText1);
		TextView desc = (TextView) verifyDialog.findViewById(R.id.desc);
		desc.setText(getString(R.string.number_verification_text, userContact));
		Button dialogButtonCancel = (Button) verifyDialog
				.findViewById(R.id.dialogButtonCancel);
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
		
		resendCodeButton = (Button) verifyDialog
				.findViewById(R.id.dialogButtonResend);
		resendCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled until ResendCode.onPostExecute re-enables it, so only one resend runs
				// at a time.
				resendCodeButton.setEnabled(false);
				resendSMS();
			}
		});

		verifyDialog.show();
		// The first code is requested as soon as the dialog opens.
		resendSMS();
	}

	private boolean checkSMSPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) 
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestSMSPermission() {

		// Only ask when no rationale has to be shown
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
		}
	}

	/**
	 * Neither outcome changes anything; the SMS receiver is registered in onStart either way.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_RECEIVE_SMS:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Nothing to do once the permission is granted
			}
			break;
		default:
			break;
		}
	}
	
	private void resendSMS() {
		new ResendCode().execute();
	}

	private void onVerify() {
		// An empty field gives a toast. Otherwise the code is stored in smscode, which VerifyUser
		// reads in the background.
		if (!verificationEdit.getText().toString().equalsIgnoreCase("")) {
			smscode = verificationEdit.getText().toString();
			new VerifyUser().execute();
		} else {
			showToast("Please enter the code you received");
		}
	}

	private void receivedMessage(String message) {
		//Get the code from message
		String code = message.split("Your one-time code is ")[1].split("\\.")[0];
		verificationEdit.setText(code);
		// Submits the filled-in code at once, without a tap on OK.
		onVerify();
	}

	private void openViewCash() {
		Intent redeemIntent = new Intent(ViewEditProfile.this, ViewCash.class);
		redeemIntent.putExtra("menu", 1);
		// CLEAR_TOP brings an existing ViewCash to the front and removes the activities above it.
		redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(redeemIntent);
	}

	public boolean emailValidator(String email) {
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public class GetUser extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ViewEditProfile.this);
			progressDialog.setMessage("Loading....");
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			boolean verified = false;
			UserFunctions userFunction = new UserFunctions();
			// Runs off the UI thread; the result is kept in a field for onPostExecute and
			// updateUI.
			getUserJSON = userFunction.getUserDetails(userId, helper.getUCode());

			if (getUserJSON != null) {
				// A JSONException from any required key skips every key after it, leaving the
				// remaining fields at their earlier values.
				try {
					// auth_user is read first; "0" skips everything else and leaves getUserSuccess
					// null.
					auth_user = getUserJSON.getString("auth_user");
					if (!auth_user.equalsIgnoreCase("0")) {
						getUserSuccess = getUserJSON.getString("success");
						System.out.println("Success is "
								+ getUserJSON.getString("success"));

						profileUpdateCount = getUserJSON
								.getInt("profile_update_count");
						userName = getUserJSON.getString("user_name");
						userEmail = getUserJSON.getString("user_email");
						userContact = getUserJSON.getString("user_contact");
						userAge = getUserJSON.getString("user_age");
						// Optional keys get their own try so that a missing one does not abort the
						// rest.
						try {
							lastName = getUserJSON.getString("last_name");
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							payback_id = getUserJSON.getString("payback_id");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// A zero date falls back to today's date string, and year/month/day stay
						// at today.
						if (userAge.equalsIgnoreCase("0000-00-00")
								|| userAge.equalsIgnoreCase("0000/00/00")) {
							userAge = todayDate;
						} else {
							// "/" is tried first, then "-". A value like year-07-15 has one "/"
							// part, so it is split on "-" into month 6 (zero-based) and day 15.
							String[] dateSplits = userAge.split("/");
							if(dateSplits.length < 3) {
								dateSplits = userAge.split("-");
							}
							year = Integer.parseInt(dateSplits[0]);
							month = Integer.parseInt(dateSplits[1]) - 1;
							day = Integer.parseInt(dateSplits[2]);
						}

						userGender = getUserJSON.getString("gender");
						userCity = getUserJSON.getString("city");
						System.out.println("User amount is "
								+ getUserJSON.getString("amount_balance"));

						network_code = getUserJSON.getString("network_code");
						network_plan = getUserJSON.getString("network_plan");

						try {
							String isVerifiedStr = getUserJSON.getString("is_verified");
							// Any value other than "0" counts as verified; "0" keeps false.
							isNumberVerified = (!isVerifiedStr.equalsIgnoreCase("0")) ? true : verified;
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
			// Skips the UI work if the activity is already finishing.
			if (!isFinishing()) {
				progressDialog.dismiss();
				// An unverified number gets the verification dialog before the form is filled.
				// updateUI then runs only after VerifyUser succeeds. A load that failed, with no
				// response or an auth error, goes to updateUI at once, which reports it and closes.
				if (isNumberVerified || !"1".equalsIgnoreCase(getUserSuccess)) {
					updateUI();
				} else {
					try {
						showVerificationScreen();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public class ResendCode extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			// Cleared first, so a send without a reply is not taken for an earlier success.
			resendSuccess = "0";
			resendJSON = userFunctions.resendSMSCode(new StringBuilder().append(userId).toString(),
					helper.getUCode());
			if (resendJSON != null) {
				try {
					// Writes the shared auth_user field. When there is no reply it keeps its value
					// from an earlier task, and that value picks the error toast.
					auth_user = resendJSON.getString("auth_user");
					resendSuccess = resendJSON.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			if(resendSuccess.equalsIgnoreCase("1") && !auth_user.equalsIgnoreCase("0")) {
				showToast("SMS Sent Successfully");
			} else {
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text));
				} else {
					showToast("Error sending SMS, please try again later!!!");
				}
			}
			try {
				// Re-enabled after every attempt, whether or not it succeeded.
				resendCodeButton.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class VerifyUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			// Sends the smscode that onVerify stored.
			verifyJSON = userFunctions.verifyNumber(new StringBuilder().append(userId).toString(), smscode, helper.getUCode());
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

		@Override
		protected void onPostExecute(String args) {
			// Putting the literal first keeps a null verifySuccess, meaning no reply yet, from
			// throwing.
			if("1".equalsIgnoreCase(verifySuccess)
					&& !auth_user.equalsIgnoreCase("0")) {
				showToast("Number Verified Successfully");
				// Fills the form first, then closes the dialog.
				updateUI();
				verifyDialog.dismiss();
			} else {
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text));
				} else {
					showToast("Incorrect code, please try again!!!");
				}
			}
		}
	}

	public class SubmitUser extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			// Sends the fields that updateProfile copied; payback_id is still "-2" if GetUser
			// never received one.
			submitUserJSON = userFunction.submitUserDetails(userId, userName, lastName,
					userEmail, userContact, userAge, userGender, "", userCity, payback_id, helper.getUCode());
			if (submitUserJSON != null) {
				try {
					auth_user = submitUserJSON.getString("auth_user");
					submitResponse = submitUserJSON.getString("success");
					try {
						// Optional key; invitee stays "0" if it is missing.
						invitee = submitUserJSON.getString("invitee");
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
			// The result is set before the outcome is known, so the caller receives 1 even when
			// submitting fails.
			ViewEditProfile.this.setResult(1);
			progressDialog.dismiss();
			if (submitUserJSON != null && !auth_user.equalsIgnoreCase("0")) {
				if (submitResponse.equalsIgnoreCase("1")) {
					if (invitee.equalsIgnoreCase("1")) {
						SSEventsManager.logEventInvite(ViewEditProfile.this,
								SSEventsManager.CONST_INVITE_INVITEE,
								new StringBuilder().append(userId).toString());
					}

					// A preference flag makes the registration event fire only once per
					// installation.
					if (!PrefsManager.getPrefs(ViewEditProfile.this, SSEventsManager.COMPLETED_REGISTRATION, false)) {
						PrefsManager.savePrefs(ViewEditProfile.this, SSEventsManager.COMPLETED_REGISTRATION, true);
						SSEventsManager.logEventCompletedRegistration(ViewEditProfile.this,
								new StringBuilder().append(userId).toString());
					}
					if (isFirstLogin) {
						Intent intent = new Intent(ViewEditProfile.this,
								DashboardActivity.class);
						startActivity(intent);
					}
					// This local num_profile_edit counter is separate from the server's
					// profile_update_count.
					saveProfileEditCount(getProfileEditCount() + 1);
					// finish() only schedules the close, so the steps below still run.
					ViewEditProfile.this.finish();
					saveProfileFilled(true);
					if (isFromRedeem) {
						showToast("Thanks! Your account will be ready within 2 working days.");
						openViewCash();
					}
				} else if(submitResponse.equalsIgnoreCase("-1")) {
					showToast("Email id already exists, please enter a different email id");
				} else {
					Log.d("Submit profile", "json: " + submitUserJSON.toString());
					showToast("Error, please try again later!!!");
					
					// On first login the screen stays open after an error so the profile can still
					// be completed.
					if (!isFirstLogin) {
						ViewEditProfile.this.finish();
					}
				}
			} else {
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text));
				} else {
					showToast("Error, please try again later!!!");
				}
				if (!isFirstLogin) {
					ViewEditProfile.this.finish();
				}
			}
		}
	}
	
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			
			DatePicker mDatePicker = null;
			// Gets the DatePicker by reflecting the private mDatePicker field before Honeycomb,
			// because getDatePicker exists only from API 11.
			DatePickerDialog dpd = ((DatePickerDialog) dialog);
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				try {
					Field mDatePickerField = dialog.getClass().getDeclaredField("mDatePicker");
					mDatePickerField.setAccessible(true);
					mDatePicker = (DatePicker) mDatePickerField.get(dialog);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				mDatePicker = dpd.getDatePicker();
			}
			
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				isDateSelected = false;
				break;
				
			case DialogInterface.BUTTON_POSITIVE:
				isDateSelected = true;
                break;
			}
			// Uses the picker's window token to hide the keyboard that date entry may have opened.
			dismissKeyboard(mDatePicker);
		}
	};
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
	
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			
			// Applies the date only after OK and writes it in the same year/M/d format as
			// todayDate.
			if(isDateSelected) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				userAgeText.setText(new StringBuilder().append(year).append("/")
						.append(month + 1).append("/").append(day));
			}
		}
	};
	
	/**
	 * Counts whole years from the given date to now, subtracting one if this year's birthday has
	 * not come yet. The month is zero-based, and the calendar is lenient by default, so an
	 * out-of-range day rolls into the next month.
	 */
	public int getAge(int _year, int _month, int _day) {
	    GregorianCalendar cal = new GregorianCalendar();
	    int y, m, d;
	    y = cal.get(Calendar.YEAR);
	    m = cal.get(Calendar.MONTH);
	    d = cal.get(Calendar.DAY_OF_MONTH);
	    cal.set(_year, _month, _day);
	    int age = y - cal.get(Calendar.YEAR);
	    if (m < cal.get(Calendar.MONTH) || (m == cal.get(Calendar.MONTH) && d < cal.get(Calendar.DAY_OF_MONTH))) {
	    	age--;
	    }

	    return age;
	}
	
	/*
	 * Reads incoming SMS from a known sender and fills in the verification
	 * code it contains.
	 */

	private String invitee = "0";
    private BroadcastReceiver receiver_SMS = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(SMS_RECEIVED)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // "pdus" holds the raw parts; each part is parsed and handled on its own,
                        // so every part's body is checked separately.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        final SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        for (SmsMessage message : messages) {
                            // Only bodies from senders that
                            // NumberValidationActivity.checkMsgAddress accepts are passed on.
                            if(NumberValidationActivity.checkMsgAddress(getApplicationContext(),
									message.getDisplayOriginatingAddress())) {
                            	receivedMessage(message.getMessageBody());
							}
                        }
                    }

                }
            } catch (Exception e) {
                // Catches every failure here, including bodies without the code phrase and a
                // verificationEdit not built yet.
                e.printStackTrace();
            }

        }
    };
    
    @Override
	public void onBackPressed() {
		// Outside first login, back closes an open sliding menu before leaving the screen.
		if (!isFirstLogin) {
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			} else {
				super.onBackPressed();
			}
		} else {
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
			} else {
				this.doubleBackToExitPressedOnce = true;
				showToast("Press BACK again to exit!!");

				// Clears the flag after 2000 ms, so two presses further apart do not exit.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isFirstLogin) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key toggles the sliding menu, and the key event still goes on to super.
				slidingMenu.toggle();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onStart() {
		super.onStart();
		SSEventsManager.logActivityStart(this, this);		

		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		try {
			// Only broadcasters holding BROADCAST_SMS can deliver to this receiver. It is paired
			// with unregisterReceiver in onStop.
			registerReceiver(receiver_SMS, filter, Manifest.permission.BROADCAST_SMS, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(this, this);

		try {
			// unregisterReceiver throws if registration had failed; the catch keeps that from
			// crashing onStop.
			unregisterReceiver(receiver_SMS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showToastTop(final String text) {
		// Posting to the UI thread lets the background tasks call this directly.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});

	}
	
	private void showToast(final String text) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Boolean default-preference helpers; the save helper uses commit, which writes at once.
	 */
	private boolean getPreferences(String key, boolean defValue) {
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(this);
		boolean retPreference = sharedPreferences.getBoolean(key,
				defValue);
		
		return retPreference;
	}
	
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private int getProfileEditCount() {
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(this);
		// Returns 0 when no edit has been recorded yet.
		return sharedPreferences.getInt("num_profile_edit", 0);
	}
	
	private void saveProfileEditCount(int value) {
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt("num_profile_edit", value);
		editor.commit();
	}
	
	private void saveProfileFilled(boolean filled) {
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Sets the profile-filled flag under the key that SplashActivity defines.
		editor.putBoolean(SplashActivity.USER_PROFILE_FILLED, filled);
		editor.commit();
	}
	
	/*
	 * To dismiss a keyboard
	 */
	private void dismissKeyboard(View myView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window that myView belongs to.
		imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
	}

	private Spinner genderSpinner;
	private final String LAST_UPDATED_CITIES = "last_cities_updated";
	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	public final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 11;
	/**
	 * Shared by every task; "0" means an auth error. Starting at "0" makes a missing reply show
	 * the auth-error toast.
	 */
	private String auth_user = "0";
	private String payback_id = "-2";
	
	private void setDateSpinners() {
		yearSpinner = (Spinner) this.findViewById(R.id.yearSpinner);
		monthSpinner = (Spinner) this.findViewById(R.id.monthSpinner);
		daySpinner = (Spinner) this.findViewById(R.id.daySpinner);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Years run from 1900 to the current year, months show short names, and the day count
		// comes from the first year and month selected (31 for January).
		this.setDateSpinnerValues(yearSpinner, 1900, currentYear);
		this.setDateSpinnerValues(monthSpinner, 1, 12);
		int days = this.getMonthMaxDays(yearSpinner.getSelectedItem().toString(),
				monthSpinner.getSelectedItem().toString());
		this.setDateSpinnerValues(daySpinner, 1, days);
		// Listeners are attached only after all three adapters are set.
		yearSpinner.setOnItemSelectedListener(dateChangeListener);
		monthSpinner.setOnItemSelectedListener(dateChangeListener);
		daySpinner.setOnItemSelectedListener(dateChangeListener);
	}
	
	private int getMonthMaxDays(String year, String month) {
		int selectedYear = Integer.parseInt(year);
		// For example, "Feb" gives 29 days in a leap year and 28 otherwise.
		int selectedMonth = this.getMonthInt(month);
		GregorianCalendar cal = new GregorianCalendar(selectedYear, selectedMonth, 1);
		
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	private int getMonthInt(String month) {
		int monthToReturn = 0;
		Calendar cal = Calendar.getInstance(); 
		try {
			// Parses a short month name in the default locale, matching the names that
			// setDateSpinnerValues shows, into a zero-based month. An unparsable name gives 0,
			// January.
			cal.setTime(new SimpleDateFormat("MMM").parse(month));
			monthToReturn = cal.get(Calendar.MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return monthToReturn;
	}
	
	@SuppressLint("NewApi") private void setDateSpinnerValues(Spinner spinner, int start, int end) {
		ArrayList<String> values = new ArrayList<String>();
		
		int counter = start;
		if (spinner != monthSpinner) {
			while (counter <= end) {
				values.add((new StringBuilder()).append(counter).toString());
				counter++;
			}
		} else {
			// Month names come from the default locale, and counter - 1 turns the 1-based month
			// into an array index.
			String[] monthNames = new DateFormatSymbols().getShortMonths();
			while (counter <= end) {
				values.add(monthNames[counter - 1]);
				counter++;
			}
		}
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values);
		spinnerAdapter.setDropDownViewResource(android.R.layout.
				simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		// A new adapter resets the selection, so the day is chosen again and clamped to the last
		// entry. Day 31 in a 28-day list selects index 27.
		if (spinner == daySpinner) {
			if (day - 1 < daySpinner.getAdapter().getCount()) {
				daySpinner.setSelection(day - 1);
			} else {
				daySpinner.setSelection(daySpinner.getAdapter().getCount() - 1);
			}
		}
	}
	
	private void setSpinnerDate() {
		this.setYearSelection();
		// month is already zero-based, so it serves as the spinner index; day needs - 1.
		monthSpinner.setSelection(this.month);
		daySpinner.setSelection(this.day - 1);
	}
	
	private void setYearSelection() {
		// Looks for the entry that equals year as a string; with no match, for example a year
		// before 1900, the selection does not change.
		for (int counter = 0; counter < yearSpinner.getAdapter().getCount(); counter++) {
			if (yearSpinner.getAdapter().getItem(counter).
					toString().equalsIgnoreCase(new StringBuilder().append(this.year).toString())) {
				yearSpinner.setSelection(counter);
			}
		}
	}
	
	private android.widget.AdapterView.OnItemSelectedListener dateChangeListener =
			new AdapterView.OnItemSelectedListener() {

				
				public void onItemSelected(AdapterView<?> parent, View arg1,
						int arg2, long arg3) {
					// Reads all three spinners back into year/month/day, so the spinners, the date
					// dialog and getAge share one date.
					year = Integer.parseInt(yearSpinner.getSelectedItem().toString());
					month = getMonthInt(monthSpinner.getSelectedItem().toString());
					day = Integer.parseInt(daySpinner.getSelectedItem().toString());
					int maxDays = getMonthMaxDays(yearSpinner.getSelectedItem().toString(), 
							monthSpinner.getSelectedItem().toString());
					// The day list is rebuilt only for year or month changes. Its own reselection
					// fires this listener again with daySpinner as parent, and this check stops a
					// loop.
					if (parent != daySpinner) {
						setDateSpinnerValues(daySpinner, 1, maxDays);
					}
					userAgeText.setText(new StringBuilder().append(year).append("/")
							.append(month + 1).append("/").append(day));
				}

				
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			};
	@Override
	protected void onResume() {
		super.onResume();
		// The activate/deactivate pair in onResume/onPause brackets the time the screen is in the
		// foreground for the app-events logger.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
