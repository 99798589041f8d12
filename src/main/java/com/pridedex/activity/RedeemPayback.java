/*
 * Android screen that shows the user's wallet balance and masked PAYBACK card number, converts an
 * entered amount into PAYBACK points, and reveals the card's point total once a four-digit PIN is
 * accepted. onCreate wires the views, title bar and sliding menu, then starts GetAmount, which
 * fetches balance and card id into activity fields and fills the screen; onResume fetches again
 * unless a fetch is already running. mConvertToPayback checks the amount against the limits and
 * the balance before running ReedemAmount, which on success logs redemption events, sets result 2
 * and closes the screen. The PIN dialog drives GetPaybackPoints and ForgotPin, and each background
 * task writes shared fields in doInBackground that its onPostExecute then reads on the UI thread.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemPayback extends Activity {

	private static String REDEEM_PAYBACK_REQUEST = "Redeem PAYBACK Request";
	private static String EVENT_NAME = "Convert to PAYBACK";

	Button _infoButton;
	/**
	 * Starts at 0, so until GetAmount succeeds every amount fails the balance check in
	 * mConvertToPayback.
	 */
	private int amountBal = 0;
	/**
	 * Replaced by the card number from the balance reply only when the user is authorised.
	 */
	private String payback_id = "-1";
	private TextView amountText, payback_txt, pb_points_txt;
	/**
	 * Inclusive bounds for one conversion: 9 is refused, 10 and 500 pass if the balance covers
	 * them, 501 is refused.
	 */
	private int minRedeem = 10, maxRedeem = 500;
	private int amountSelected;
	private ProgressDialog getAmountDialog, redeemDialog;
	private JSONObject getAmountJSON,redeemAmountJSON;
	private EditText amountEdit;
	private Button redeemButton;
	DatabaseHandler helper;
	private int userId;
	private String auth_user;

	/**
	 * success is shared by GetPaybackPoints and ForgotPin; payback_view_id holds the masked card
	 * number built by GetAmount and shown in the PIN dialog title.
	 */
	private String payback_view_id, user_pin, user_balance, pin_response,
			success;
	private TextView paybackPointsTxt;
	private Dialog dialog;
	private EditText pinTxt;
	private Button btnViewPBPoints;
	int fromMenu;
	/**
	 * Set only when a balance reply carries a complete popup object, which makes GetAmount show
	 * that popup.
	 */
	private boolean isPopup = false;
	private String pHeader;
	private String pMessage;
	/**
	 * Keeps onResume from starting a second balance fetch while one is still running.
	 */
	private boolean isGettingAmount = false;

	FrameLayout slideMenu;
	SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redeem_payback_layout);
		super.onCreate(savedInstanceState);
		helper = new DatabaseHandler(RedeemPayback.this);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		// The user id from the local database goes into every server request made by this screen.
		userId = helper.getJustUserID();

		amountText = (TextView) findViewById(R.id.account_money_detail_text);
		payback_txt = (TextView) findViewById(R.id.payback_id);
		pb_points_txt = (TextView) findViewById(R.id.payback_points_text);
		paybackPointsTxt = (TextView) findViewById(R.id.paybackPointsTxt);
		redeemButton = (Button) findViewById(R.id.btnRedeem);
		btnViewPBPoints = (Button) findViewById(R.id.btnViewPBPoints);
		amountEdit = (EditText) findViewById(R.id.amount_edittext);

		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equalsIgnoreCase("")) {
					// Show the PAYBACK points equivalent of the entered amount
					int val = Integer.parseInt(s.toString()) * 4;
					pb_points_txt.setText(getString(R.string.x_pb_points,
							val + ""));
				} else
					pb_points_txt.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TitleBarHelper titleBarHelper = new TitleBarHelper(
				getApplicationContext(), this, R.id.title_include_layout,userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(
				getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// execute runs onPreExecute at once on the UI thread, so isGettingAmount is already true
		// when the first onResume follows and no second fetch starts.
		new GetAmount().execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(!isGettingAmount){
			new GetAmount().execute();
		}
	}

	public void mConvertToPayback(View view) {

		// Disabled against double submits; it is enabled again when validation fails or when
		// ReedemAmount finishes.
		redeemButton.setEnabled(false);

		try {
			amountSelected = Integer.parseInt(amountEdit.getText().toString());
		} catch (Exception e) {

			e.printStackTrace();
			// Empty or non-numeric text becomes 0, which then fails the minimum check.
			amountSelected = 0;
		}

		if (amountSelected < minRedeem) {

			showToast(getString(R.string.redeem_enter_min_amount, minRedeem));
			redeemButton.setEnabled(true);

		} else if (amountSelected > amountBal || amountSelected > maxRedeem) {

			showToast(getString(R.string.redeem_enter_amount_greater_max));
			redeemButton.setEnabled(true);

		} else {

			new ReedemAmount().execute();
		}

	}

	public void mViewPBPoints(View view) {
		showPinPopup();
	}

	private void showPinPopup() {
		dialog = new Dialog(RedeemPayback.this);

		// Removes the default dialog background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.payback_pin_dialog);
		// Not cancelable, so the back key leaves it open and only the Cancel button or a correct
		// PIN closes it.
		dialog.setCancelable(false);
		dialog.setTitle(null);

		// Set up title
		TextView inst = (TextView) dialog.findViewById(R.id.title);

		inst.setText(Html.fromHtml(getString(R.string.redeem_forgot_pin_card_text,
				payback_view_id)));
		pinTxt = (EditText) dialog.findViewById(R.id.pinTxt);
		// Set up the buttons
		Button dialogButton = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_pin = pinTxt.getText().toString();
				// Only the length is checked; any four characters are sent to the server.
				if (!(user_pin.length() == 4)) {
					// Ignore pins that are not 4 digits long
				} else {
					dismissKeyboard(pinTxt);
					new GetPaybackPoints().execute();
				}
			}
		});

		Button dialogButtonExit = (Button) dialog
				.findViewById(R.id.dialogButtonCancel);
		dialogButtonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button dialogButtonResend = (Button) dialog
				.findViewById(R.id.dialogButtonResend);
		dialogButtonResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id is read again from the database before the PIN resend request.
				userId = helper.getJustUserID();
				new ForgotPin().execute();
			}
		});

		// Display the dialog
		dialog.show();
	}

	private void dismissKeyboard(View myView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
	}

	public class GetAmount extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Set before doInBackground starts and cleared in onPostExecute, covering the whole
			// fetch.
			isGettingAmount =true;
			super.onPreExecute();

			getAmountDialog = ProgressDialog.show(RedeemPayback.this, "",
					getString(R.string.redeem_current_balance), true);

		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			getAmountJSON = userFunction.getUserBalance(userId,
					helper.getUCode());

			if (getAmountJSON != null) {
				try {
					auth_user = getAmountJSON.getString("auth_user");
					// An auth_user of "0" marks the user as unauthorised; card id and balance then
					// keep their previous values.
					if (!auth_user.equalsIgnoreCase("0")) {
						System.out.println("Success is "
								+ getAmountJSON.getString("success"));

						payback_id = getAmountJSON.getString("payback_id");
						amountBal = Integer.parseInt(getAmountJSON
								.getString("amount_balance"));
					}

				} catch (JSONException e) {

					e.printStackTrace();
					// A reply lacking these fields counts as no reply, so the balance error shows.
					getAmountJSON = null;
				}
			}

			// The popup is read separately, so a reply without one still counts as a valid balance
			// reply.
			if (getAmountJSON != null) {
				try {

					JSONObject jObj = getAmountJSON.getJSONObject("popup");
					pHeader = jObj.getString("header");
					pMessage = jObj.getString("message");

					isPopup = true;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			isGettingAmount = false;
			super.onPostExecute(result);

			// Skips all UI work if the activity is already closing by the time the reply arrives.
			if (!isFinishing()) {
				if (isPopup) {
					PopupUtils.createPopup(RedeemPayback.this, pHeader,
							pMessage);
				}

				// The auth test comes first, so an unauthorised user sees the auth error rather
				// than the balance error.
				if (getAmountJSON == null || "0".equalsIgnoreCase(auth_user)) {

					getAmountDialog.dismiss();
					if ("0".equalsIgnoreCase(auth_user))
						showToast(getString(R.string.auth_error_text));
					else
						showToast(getString(R.string.redeem_current_balance_error));

				} else {
					getAmountDialog.dismiss();
					amountText.setText(getString(R.string.Rs_amount, amountBal));

					// Mask the middle digits of the PAYBACK card number
					payback_view_id = payback_id.substring(0, 4)
							+ "XXXXXXXX"
							+ payback_id.substring(12, 16);
					payback_txt.setText(getString(
							R.string.redeem_payback_id_text, payback_view_id));
				}
			}
		}

	}

	public class ReedemAmount extends AsyncTask<String, String, String> {

		/**
		 * Per-task reply values; errorMessage stays null unless the server reports success "0".
		 */
		String successResponse, errorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			redeemDialog = ProgressDialog.show(RedeemPayback.this, "",
					"Requesting conversion...", true);
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			// Sends the amount already validated in mConvertToPayback, with the user id and the
			// code from the database.
			redeemAmountJSON = userFunction.reedemConvertToPayback(
					userId, amountSelected, helper.getUCode());

			if (redeemAmountJSON != null) {
				try {
					auth_user = redeemAmountJSON.getString("auth_user");
					System.out.println("Success is "
							+ redeemAmountJSON
									.getString("success"));

					successResponse = redeemAmountJSON
							.getString("success");

					// The server's message is read only on an explicit "0", and it is shown as a
					// long toast.
					if (successResponse.equalsIgnoreCase("0"))
						errorMessage = redeemAmountJSON.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				successResponse = "0";

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on every outcome, so a failed conversion can be retried at once.
			redeemButton.setEnabled(true);

			// Failure covers any success value other than "1", a reply without one, as well as an
			// unauthorised user.
			if (!"1".equalsIgnoreCase(successResponse)
					|| "0".equalsIgnoreCase(auth_user)) {

				redeemDialog.dismiss();
				if ("0".equalsIgnoreCase(auth_user))
					showToast(getString(R.string.auth_error_text));
				else if (errorMessage == null
						|| errorMessage.equalsIgnoreCase("")) {
					showToast(getString(R.string.redeem_failure));
				} else
					showLongToast(errorMessage);

			} else {

				redeemDialog.dismiss();
				showToast(getString(R.string.redeem_success));

				String redemption_type = SSEventsManager.CONST_REDEEM_PAYBACK;
				SSEventsManager.logEventRedemption(RedeemPayback.this,
						redemption_type, amountSelected + "", userId + "");
				
				boolean isFirstRedemption = false;
				// Counts as the first redemption when the stored preference is still false, its
				// default.
				isFirstRedemption = !PrefsManager.getPrefs(RedeemPayback.this,SSEventsManager.FIRST_REDEMPTION, false);
				
				if(isFirstRedemption){
					SSEventsManager.logEventFirstRedemption(RedeemPayback.this,
							redemption_type, amountSelected + "", userId + "");
				}
				
				// Result code 2 reaches the calling activity only after a successful conversion,
				// just before the screen closes.
				setResult(2);
				
				finish();
			}

		}
	}

	public class GetPaybackPoints extends AsyncTask<String, String, String> {

		JSONObject json;

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			// Sends the user id as text with the PIN typed in the dialog.
			json = userFunction.getPaybackBalance(String.valueOf(userId),
					user_pin);

			if (json != null) {
				try {
					success = json.getString("success");
					user_balance = json.getString("points");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (json != null) {
				// A success of "0" is a general error; points of "-1" or "-2" mean the PIN was
				// refused, and the dialog stays open for another try.
				if (success.equalsIgnoreCase("0")) {
					showToast("Error try agin later");
				} else {

					if (user_balance.equalsIgnoreCase("-1")
							|| user_balance.equalsIgnoreCase("-2")) {
						showToast("Incorrect pin...");
					} else {
						dialog.dismiss();

						// After a correct PIN the full card number replaces the masked one and the
						// points replace the button.
						payback_txt.setText(getString(
								R.string.redeem_payback_id_text, payback_id));
						btnViewPBPoints.setVisibility(View.GONE);
						paybackPointsTxt.setVisibility(View.VISIBLE);
						paybackPointsTxt.setText(user_balance + " Points");
					}
				}
			}

		}
	}

	public class ForgotPin extends AsyncTask<String, String, String> {

		JSONObject json;

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			// The resend request uses the mobile number stored in the local database together with
			// the user id.
			json = userFunction.forgotPaybackPin(helper.getMobileString(),
					userId);

			if (json != null) {
				try {
					success = json.getString("success");
					pin_response = json.getString("user_pin");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (json != null) {
				if (success.equalsIgnoreCase("0")) {
					showToast("Error try agin later");
				} else {

					// A user_pin of "-1" or "-2" marks a failed resend even though success was not
					// "0".
					if (pin_response.equalsIgnoreCase("-1")
							|| pin_response.equalsIgnoreCase("-2")) {
						showToast("Error try again later");
					} else {

						showToast("Your pin has been re-sent to you on email / SMS.");
					}
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sliding menu first and leaves the screen only when the menu is
		// hidden.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The hardware menu key toggles the sliding menu and consumes the event; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the stop call in onStop so the events manager sees each visible period of
		// this screen.
		SSEventsManager.logActivityStart(this, RedeemPayback.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(this, RedeemPayback.this);

	}
	private void showToast(final String text){
		// Posting to the UI thread lets the method be called from any thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	private void showLongToast(final String text){
		// Same as showToast but uses the long duration, for server-supplied error messages.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
		
	}
}
