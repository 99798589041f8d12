/*
 * Wires the buttons of a host activity's title bar and runs the login, SMS-verification, cash-view
 * and feedback flows those buttons lead to. One shared click listener sends each tap to a show*
 * method. Gated actions first check the login-skipped flag; if it is set, a phone-number dialog
 * appears and the wanted action is kept in pendingAction together with an optional LoginListener.
 * LoginUser registers the number, and checkPendingAction then replays that action and tells the
 * listener. The AsyncTask subclasses hand their server results back through shared fields: they
 * write them in doInBackground and read them in onPostExecute on the UI thread. The rest are
 * navigation helpers that start screens with FLAG_ACTIVITY_CLEAR_TOP, plus a chain of
 * rate/feedback dialogs built on one layout.
 */
package com.pridedex.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.Helpshift;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.activity.BrandDetailList;
import com.pridedex.activity.BrandSelectActivity;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.HelpMain;
import com.pridedex.activity.InstallerService;
import com.pridedex.activity.InviteFriendsActivity;
import com.pridedex.activity.LeaderBoardActivity;
import com.pridedex.activity.MyChallenges;
import com.pridedex.activity.MyNotifications;
import com.pridedex.activity.MyReceipts;
import com.pridedex.activity.NumberValidationActivity;
import com.pridedex.activity.R;
import com.pridedex.activity.RedeemMain;
import com.pridedex.activity.RedeemPaybackOld;
import com.pridedex.activity.SearchByBrandList;
import com.pridedex.activity.Setting;
import com.pridedex.activity.SplashActivity;
import com.pridedex.activity.TourSlidingActivity;
import com.pridedex.activity.ViewEditProfile;
import com.pridedex.customobjects.LoginListener;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;
import com.pridedex.utilities.UrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create one helper per activity, after that activity's content view is set, because the
 * constructor looks up the title bar and its children straight away. The helper holds the activity
 * for its whole life and uses it for dialogs, receivers and starting screens.
 */
public class TitleBarHelper {
	/**
	 * _context serves database, preference and string lookups; _activity serves view lookups,
	 * dialogs, receiver registration and startActivity calls.
	 */
	private Context _context;
	private Activity _activity;


	/**
	 * LoginUser.onPreExecute creates this and LoginUser.onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * These keys are stored in pendingAction and compared ignoring case by checkPendingAction,
	 * which calls the matching show method again once login succeeds.
	 */
	public static String ACTION_PROFILE="profile";
	public static String ACTION_INVITE="invite";
	public static String ACTION_RECEIPTS="receipts";
	public static String ACTION_CHALLENGES="challenges";
	public static String ACTION_MULTI_RECEIPTS="multi_receipts";
	public static String ACTION_VIEW_CASH = "view_cash";

	/**
	 * Set by the popup methods when given a non-null action, and by showViewCashOld.
	 * checkPendingAction and showViewCashOldNow clear it.
	 */
	private String pendingAction=null;
	private RelativeLayout _titleBar;
	private Button _showMenu,_menuMore,_inviteFriend,_chatButton;
	private ImageView _backButton,_piggy;
	/**
	 * The constructor overwrites the -1 with the id from DatabaseHandler, and every title-bar
	 * click reads it again. LoginUser replaces it with the server's user_id on success. The click
	 * listener treats 0 as "no user" and ignores all taps.
	 */
	private int _userId=-1;
	private TextView _testText,_piggyCash;
	private ProgressBar _piggyProgBar;
	/**
	 * Written by GetAmount on its background thread and read by its onPostExecute. If parsing
	 * fails, it keeps whatever value it had before.
	 */
	private int _piggyAmount=0;
	/**
	 * Replies from the verify and resend calls. The tasks below copy what they need from these
	 * into the string fields.
	 */
	private JSONObject resendJSON, verifyJSON;
	/**
	 * userContact starts empty and is filled from contact_no by CheckVersion;
	 * showVerificationScreen displays it. unique_code takes the u_code from a login or verify
	 * reply.
	 */
	private String userContact="", loginSuccess, unique_code, smscode;
	/**
	 * auth_user starts as "0". VerifyUser and ResendCode both treat "0" as an authorization
	 * failure, so it stays that way until a reply carries a different value.
	 */
	private String resendSuccess,verifySuccess,auth_user="0";
	/**
	 * Points at the code field of the most recently built verification dialog. onVerify and
	 * receivedMessage both read from or write to this field.
	 */
	private EditText verificationEdit;
	private Button resendCodeButton;
	/**
	 * These are fields rather than locals so that the async tasks can dismiss them when the server
	 * replies.
	 */
	private Dialog loginDialog,verifyDialog;
	private PopupMenu _menuPopup;
	/**
	 * Editor over the default SharedPreferences, created in the constructor. The rate and invite
	 * paths set their "don't show" flags through it and commit each time.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Filled by CheckVersion. payback_id goes to the redeem screens as an extra; pb_points and
	 * pb_points_status steer showViewCashNow.
	 */
	private String payback_id, pb_points, pb_points_status;
	/**
	 * Stays null until setSlidingMenu runs.
	 */
	private SlidingMenu slidingMenu;
	/**
	 * One-shot login callback. onLoggedIn receives 1 after a successful verify or Retry, 2 after
	 * Back/Exit, and -1 from checkPendingAction, which also clears it.
	 */
	private LoginListener loginListener;

	/**
	 * The side-menu button handler calls toggle on this menu, so set it before that button can be
	 * pressed.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	/**
	 * titleBar is the id of a RelativeLayout in the activity's current layout. The user id always
	 * comes from DatabaseHandler.getJustUserID.
	 */
	public TitleBarHelper(Context context,Activity activity,int titleBar,int userId){
		_context=context;
		_activity=activity;
		_titleBar=(RelativeLayout)_activity.findViewById(titleBar);
		DatabaseHandler helper = new DatabaseHandler(_context);
		_userId=helper.getJustUserID();
		initTitleBar();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
		editor = sharedPreferences.edit();
	}

	/**
	 * Lets a back press close the overflow window first. That window exists only below Honeycomb,
	 * so on newer devices the press always goes to the activity.
	 */
	public void onBackPressed() {
		if(_menuPopupWindow!=null && _menuPopupWindow.isShowing())
			_menuPopupWindow.dismiss();
		else
			_activity.onBackPressed();
	}

	/**
	 * Returns true only when it actually dismissed the open menu window, so the caller can treat
	 * the event as consumed.
	 */
	public boolean checkIsMenuShowing()
	{
		if(_menuPopupWindow!=null && _menuPopupWindow.isShowing())
		{
			_menuPopupWindow.dismiss();
			return true;
		}
		else return false;
	}

	/**
	 * Shared by all six title-bar views. It tells them apart by comparing view ids in separate if
	 * blocks, so each id must be unique within the bar. It reads the user id from the database
	 * again on every tap.
	 */
	private OnClickListener _onClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			DatabaseHandler helper=new DatabaseHandler(_context);
			_userId=helper.getJustUserID();
			// When the stored id is 0, every button does nothing, including back.
			if (_userId != 0) {
				if(v.getId()==_piggy.getId())
				{
					showViewCashOld();
				}
				if(v.getId()==_menuMore.getId())
				{
					showMenuPopup();
				}
				if(v.getId()==_inviteFriend.getId())
				{
					showInviteFriends();
				}
				if(v.getId()==_backButton.getId())
				{
					mBack();
				}
				if(v.getId()==_showMenu.getId())
				{
					// on the profile screen the side menu only opens during the first login
					if(_activity instanceof ViewEditProfile)
					{
						if (((ViewEditProfile) _activity).isFirstLogin){
							slidingMenu.toggle();
						}
					}
					else{
						slidingMenu.toggle();
					}

				}
				// Opens the Helpshift conversation, then registers the GCM registration id with
				// Helpshift as the device token. Any exception is only logged, so the tap fails
				// quietly.
				if(v.getId()==_chatButton.getId())
				{
					try {
						Helpshift.showConversation(_activity);
						String regId=GCMHelper.getRegistrationId(_context);
						Helpshift.registerDeviceToken(_context,regId);
					} catch (Exception e) {
						Log.d("Error", e.toString());
					}
				}
			}
		}
	};


	/**
	 * Set by the login dialog's OK handler just before LoginUser starts. LoginUser sends it to the
	 * server and writes it into the local user row.
	 */
	private String mobileNumber;

	/**
	 * Finds each child inside the title bar, not the whole activity, and points it at the shared
	 * listener. The overflow menu is built last because both builders anchor to _menuMore: API
	 * levels below 11 get a PopupWindow with a list, and later ones get a PopupMenu.
	 */
	private void initTitleBar(){
		_testText=(TextView)_titleBar.findViewById(R.id.testText);
		// Puts the server name from UrlConstant into the title bar's test text.
		_testText.setText(UrlConstant.getServerName());
		_showMenu=(Button)_titleBar.findViewById(R.id.sideMenuImage);
		_showMenu.setOnClickListener(_onClickListener);
		_piggy=(ImageView)_titleBar.findViewById(R.id.menu_pigy);
		_piggy.setOnClickListener(_onClickListener);
		_menuMore=(Button)_titleBar.findViewById(R.id.menu_more);
		_menuMore.setOnClickListener(_onClickListener);
		_inviteFriend=(Button)_titleBar.findViewById(R.id.inviteFriendButton);
		_inviteFriend.setOnClickListener(_onClickListener);
		_backButton=(ImageView)_titleBar.findViewById(R.id.backImage);
		_backButton.setOnClickListener(_onClickListener);
		_chatButton=(Button)_titleBar.findViewById(R.id.chatButton);
		_chatButton.setOnClickListener(_onClickListener);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			setMenuPopupWindow();
		}else{
			setMenuPopup();
		}
	}
	
	/**
	 * Below Honeycomb each tap toggles the window, dropping it 5 pixels under the button. On later
	 * versions each tap shows the PopupMenu.
	 */
	@SuppressLint("NewApi")
	private void showMenuPopup() {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			if(_menuPopupWindow.isShowing())
				_menuPopupWindow.dismiss();
			else
				_menuPopupWindow.showAsDropDown(_menuMore,0,5);
		}else{
			_menuPopup.show();
		}
	}

	/**
	 * Reads LOGIN_SKIPPED with a default of false, so a fresh install counts as logged in. When
	 * the flag is set, it opens the login popup and stores the listener and action. For example,
	 * showInviteFriends passes ACTION_INVITE. After a successful login, checkPendingAction calls
	 * showInviteFriends again, which starts the invite screen if the flag now reads false.
	 */
	public boolean isLoginNotSkipped(LoginListener loginListener, String pendingAction)
	{
		boolean toReturn=false;
		if(!PrefsManager.getPrefs(_context, PrefsManager.LOGIN_SKIPPED, false))
		{
			toReturn = true;
		}
		else
		{
			toReturn = false;
			showLoginPopup(loginListener, pendingAction);
		}
		return toReturn;
	}

	/**
	 * Finishes the activity directly, without passing through onBackPressed.
	 */
	private void mBack() {
		_activity.finish();
	}

	/**
	 * If login was not skipped, it remembers ACTION_VIEW_CASH and starts CheckVersion.
	 * CheckVersion's onPostExecute then calls showViewCashOldNow, which either opens the redeem
	 * screen or the profile screen.
	 */
	public void showViewCashOld(){
		if(!PrefsManager.getPrefs(_context, PrefsManager.LOGIN_SKIPPED, false))
		{
			this.pendingAction=ACTION_VIEW_CASH;
			new CheckVersion().execute();
		}
		else
		{
			showLoginPopup(null, ACTION_VIEW_CASH);
		}
	}
	/**
	 * Opens brand selection only when login was not skipped; otherwise it queues
	 * ACTION_MULTI_RECEIPTS behind the login popup.
	 */
	public void uploadMultiBrandsReceipt() {
		if(isLoginNotSkipped(null, ACTION_MULTI_RECEIPTS))
		{
			Intent i = new Intent(_context,
			BrandSelectActivity.class);
			_activity.startActivity(i);
		}
	}

	/**
	 * Shows an "Authorization Error" dialog on the scarcity_dialog layout. Retry reports 1 and the
	 * other button reports 2, both to the listener passed in, because the parameter hides the
	 * field inside the click handlers. The other button reads "Exit" on the dashboard and "Back"
	 * everywhere else.
	 */
	public void showAuthPopup1(LoginListener loginListener, String pendingAction) {
		if(loginListener!=null)
		{
			this.loginListener = loginListener;
		}
		if(pendingAction!=null)
		{
			this.pendingAction=pendingAction;
		}
		final Dialog dialog = new Dialog(_activity);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scarcity_dialog);
		dialog.setTitle(null);
		TextView title = (TextView) dialog
				.findViewById(R.id.title);
		TextView desc = (TextView) dialog
				.findViewById(R.id.desc);
		desc.setVisibility(View.GONE);
		title.setText("Authorization Error");
		Button dialogButtonCancel = (Button) dialog
				.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setText("Retry");
		dialogButtonCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loginListener.onLoggedIn(1);
			}
		});
		Button dialogButton = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		if(_activity.getClass()==DashboardActivity.class)
		{
			dialogButton.setText("Exit");
		}
		else
		{
			dialogButton.setText("Back");
		}
		dialogButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loginListener.onLoggedIn(2);
			}

		});
		dialog.show();
	}


	/**
	 * Shows the SMS-code dialog for the number stored in DatabaseHandler. OK checks the typed
	 * code; Resend asks for a new code. Cancel unregisters the SMS receiver and reports 2 to the
	 * listener passed in.
	 */
	public void showAuthPopup(LoginListener loginListener,String pendingAction) {
		if(loginListener!=null)
		{
			this.loginListener = loginListener;
		}
		if(pendingAction!=null)
		{
			this.pendingAction=pendingAction;
		}
		verifyDialog = new Dialog(_activity);
		verifyDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.setContentView(R.layout.verification_dialog);
		verifyDialog.setTitle(null);
		verificationEdit = (EditText) verifyDialog
				.findViewById(R.id.editText1);
		DatabaseHandler helper=new DatabaseHandler(_context);
		TextView desc=((TextView)verifyDialog
				.findViewById(R.id.desc));
		desc.setText(_context.getString(R.string.number_verification_text,helper.getMobileString()));
		Button dialogButtonCancel = (Button) verifyDialog
				.findViewById(R.id.dialogButtonCancel);
		if(_activity.getClass()==DashboardActivity.class)
		{
			dialogButtonCancel.setText("Exit");
		}
		else
		{
			dialogButtonCancel.setText("Back");
		}
		dialogButtonCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unregisterSMSReceiver();
				verifyDialog.dismiss();
				loginListener.onLoggedIn(2);
			}

		});
		Button dialogButton = (Button) verifyDialog
				.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onVerify();
			}

		});
		final Button resendButton=(Button)verifyDialog
				.findViewById(R.id.dialogButtonResend);
		// ResendCode enables this button again when its reply comes.
		resendCodeButton = resendButton;
		resendButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resendButton.setEnabled(false);
				resendSMS();
			}

		});
		// The first code is requested before the dialog appears, so the SMS receiver is already
		// registered when the message can arrive.
		resendSMS();
		verifyDialog.show();
	}


	/**
	 * Sets the skipped flag to true before showing anything, so login stays pending until
	 * LoginUser clears the flag. The dialog cannot be cancelled by back or outside taps; only its
	 * Cancel or ReLogin button closes it without a login.
	 */
	public void showLoginPopup(LoginListener loginListener, String pendingAction)
	{
		if(loginListener!=null)
		{
			this.loginListener = loginListener;
		}
		if(pendingAction!=null)
		{
			this.pendingAction=pendingAction;
		}
		PrefsManager.savePrefs(_context, "login_skipped", true);
		loginDialog = new Dialog(_activity);
		loginDialog.setCancelable(false);
		loginDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog.setContentView(R.layout.login_dialog);
		loginDialog.setTitle(null);
		final EditText editTxt = (EditText) loginDialog
				.findViewById(R.id.editText1);
		DatabaseHandler helper=new DatabaseHandler(_context);
		String mobileNo=helper.getMobileString();
		Button dialogCancel = (Button) loginDialog
				.findViewById(R.id.dialogButtonCancel);
		dialogCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}

		});
		Button dialogButton = (Button) loginDialog
				.findViewById(R.id.dialogButtonOK);
		dialogButton
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the raw length first, then the length without leading zeros. "0987654321"
				// has 10 characters, but stripping gives "987654321" (9), so it gets the
				// leading-zero message. "9876543210" passes and starts the login.
				String number=editTxt.getText().toString();
				// The lookahead stops the strip from removing the last character, so "0000000000"
				// becomes "0" rather than an empty string.
				String numberWithoutZeros=number.replaceFirst("^0+(?!$)", "");
				if(number.length()<10)
				{
					showToast(_context.getString(R.string.login_correct_number));
				}
				else if(numberWithoutZeros.length()<10)
				{
					showToast(_context.getString(R.string.login_correct_number_leading_zero));
				}
				else
				{
					mobileNumber=number;
					login();
				}
			}

		});
		Button dialogReLogin = (Button) loginDialog
				.findViewById(R.id.dialogButtonReLogin);
		// A 10-character stored number switches the dialog into confirm mode. The input is hidden,
		// the number is shown read-only, OK becomes "Confirm" and ReLogin takes the place of
		// Cancel.
		if(mobileNo.length()==10)
		{
			TextView title = (TextView) loginDialog.findViewById(R.id.title);
			title.setText(_context.getString(R.string.login_dialog_text1_confirm));
			TextView desc=(TextView)loginDialog.findViewById(com.facebook.android.R.id.small);
			desc.setVisibility(View.GONE);
			dialogCancel.setVisibility(View.GONE);
			dialogReLogin.setVisibility(View.VISIBLE);
			dialogButton.setText("Confirm");
			TextView numberTxt = (TextView) loginDialog.findViewById(R.id.numberText);
			// The hidden field is pre-filled so the OK handler validates and submits the stored
			// number.
			editTxt.setText(mobileNo);
			numberTxt.setText(mobileNo);
			editTxt.setVisibility(View.GONE);
			dialogReLogin
			.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ReLogin closes the dialog and hands everything to PrefsManager.clearPrefs,
					// which is given both the activity and the context.
					loginDialog.dismiss();
					PrefsManager.clearPrefs(_activity,_context);
				}

			});
		}
		loginDialog.show();
	}


	private void login() {
		new LoginUser().execute();
	}

	/**
	 * Active between resendSMS and unregisterSMSReceiver. It rebuilds each message from the "pdus"
	 * extra. Only messages whose sender passes NumberValidationActivity.checkMsgAddress reach
	 * receivedMessage. Any exception while parsing is printed and dropped.
	 */
	private BroadcastReceiver receiver_SMS=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				if (intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {

					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						Object[] pdus = (Object[]) bundle.get("pdus");
						SmsMessage[] msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < pdus.length; i++) {
							msgs[i] = SmsMessage
									.createFromPdu((byte[]) pdus[i]);
						}
						for (SmsMessage msg : msgs) {
							if (NumberValidationActivity
									.checkMsgAddress(
											_context,
											msg.getDisplayOriginatingAddress())) {
								receivedMessage(msg.getMessageBody());
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Registers the typed number for a user who skipped login. Along with it, the server gets the
	 * current user id, the GCM id, the DEVICE_ID preference (default "0") and the install referrer
	 * and source.
	 */
	public class LoginUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(_activity,
					"Please wait ...", "Signing In ...", true);

		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.registerSkippedUser(mobileNumber,
					String.valueOf(_userId),
					GCMHelper.getRegistrationId(_context), PrefsManager
					.getPrefs(_context, PrefsManager.DEVICE_ID,
							"0"),
							InstallerService.getReferrer(_context),
							InstallerService.getSource(_context));

			if (json != null) {
				try {
					loginSuccess = json.getString("success");
					// Only a "1" reply replaces _userId and unique_code; a JSONException before
					// that point leaves both as they were.
					if (loginSuccess.equalsIgnoreCase("1")) {
						_userId = Integer.parseInt(json.getString("user_id"));
						unique_code = json.getString("u_code");
					}
					System.out.println("User Id is " + _userId);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread. A "1" reply with a non-zero id must still update at least one
		 * local user row; only then is the skipped flag cleared, the dialog closed and the number
		 * event logged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (loginSuccess != null && loginSuccess.equalsIgnoreCase("1")) {

				if(_userId == 0)
				{
					showToast(_context.getString(R.string.login_login_failed));
				}
				else
				{
					DatabaseHandler helper=new DatabaseHandler(_context);
					int rowsUpdated=helper.updateUser(mobileNumber, String.valueOf(_userId), unique_code);
					if(rowsUpdated>=1)
					{
						savePreferences("login_skipped", false);
						loginDialog.dismiss();
						showToast("Login success");
						SSEventsManager.logEventEnterNumber(_context, mobileNumber);
					}
					else
					{
						showToast(_context.getString(R.string.login_register_failed));
					}
				}
				// This runs for every "1" reply, even when the id was 0 or no row was updated.
				// Replayed actions that check isLoginNotSkipped then show the login popup again
				// while the flag is still set.
				checkPendingAction();
			} else {
				showToast(_context.getString(R.string.login_register_failed));
			}

		}
	}

	/**
	 * Takes the text after the fixed phrase up to the first period as the code, then submits it.
	 * For example, "Your one-time code is 4821. Thanks" gives "4821", which goes into the field
	 * before VerifyUser runs.
	 */
	private void receivedMessage(String text) {

		String code = text.split("Your one-time code is ")[1].split("\\.")[0];
		verificationEdit.setText(code);
		onVerify();
	}


	/**
	 * Copies the field into smscode before starting VerifyUser, so later edits do not change the
	 * code being sent.
	 */
	private void onVerify() {
		if (!verificationEdit.getText().toString().equalsIgnoreCase("")) {
			smscode = verificationEdit.getText().toString();
			new VerifyUser().execute();
		} else {
			showToast("Please enter the code you received");
		}
	}

	/**
	 * Sends _userId, the typed code and the stored u_code. onPostExecute unregisters the SMS
	 * receiver whatever the result.
	 */
	public class VerifyUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			DatabaseHandler helper=new DatabaseHandler(_context);
			verifyJSON = userFunctions.verifyNumber(
					String.valueOf(_userId), smscode,helper.getUCode());

			if (verifyJSON != null) {
				try {
					verifySuccess = verifyJSON.getString("success");
					auth_user = verifyJSON.getString("auth_user");
					unique_code = verifyJSON.getString("u_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			unregisterSMSReceiver();
			// Success needs both success == "1" and an auth_user other than "0". If auth_user is
			// "0", the user sees the authorization message, whatever success says.
			if ("1".equalsIgnoreCase(verifySuccess)&& !auth_user.equalsIgnoreCase("0")) {

				showToast("Number Verified Successfully");
				verifyDialog.dismiss();

				// With no listener, which is the showVerificationScreen path, success goes
				// straight to the redeem screen. With a listener, the new u_code is saved first so
				// that later calls use it.
				if(loginListener == null)
				{
					startRedeem();
				}else {
					DatabaseHandler helper = new DatabaseHandler(_context);
					helper.updateUCode(unique_code);
					loginListener.onLoggedIn(1);
				}

			} else if (auth_user.equalsIgnoreCase("0")) {
				showToast(_context.getString(R.string.auth_error_text));
			} else {
				showToast("Incorrect code, please try again!!!");
			}

		}

	}

	/**
	 * Asks the server to send the code again, using the stored u_code. Only the toast text depends
	 * on the reply; the Resend button is re-enabled in every case.
	 */
	public class ResendCode extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {

			UserFunctions userFunctions = new UserFunctions();
			DatabaseHandler helper=new DatabaseHandler(_context);
			resendJSON = userFunctions.resendSMSCode(String.valueOf(_userId),helper.getUCode());

			if (resendJSON != null) {
				try {
					auth_user=resendJSON.getString("auth_user");
					resendSuccess = resendJSON.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {

			if ("1".equalsIgnoreCase(resendSuccess)&& !auth_user.equalsIgnoreCase("0")) {
				showToast("SMS Sent Successfully");

			} else if (auth_user.equalsIgnoreCase("0")){
				showToast(_context.getString(R.string.auth_error_text));
			}else {

				showToast("Error sending SMS, please try again later!!!");
			}
			// resendCodeButton is only assigned in showVerificationScreen and showAuthPopup and may
			// still be null here. The catch absorbs that.
			try {
				resendCodeButton.setEnabled(true);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Runs the stored action again through its public entry point, so login-gated actions check
	 * the flag again. Any value not in the list is dropped without effect. The listener then gets
	 * -1 and is cleared, so each login notifies it at most once.
	 */
	private void checkPendingAction()
	{
		if(pendingAction != null)
		{
			if(pendingAction.equalsIgnoreCase(ACTION_INVITE))
			{
				showInviteFriends();
			}
			else if(pendingAction.equalsIgnoreCase(ACTION_PROFILE))
			{
				showProfile();
			}
			else if(pendingAction.equalsIgnoreCase(ACTION_RECEIPTS))
			{
				showReceipts();
			}
			else if(pendingAction.equalsIgnoreCase(ACTION_MULTI_RECEIPTS))
			{
				uploadMultiBrandsReceipt();
			}
			else if(pendingAction.equalsIgnoreCase(ACTION_VIEW_CASH))
			{
				showViewCashOld();
			}else if(pendingAction.equalsIgnoreCase(ACTION_CHALLENGES))
			{
				showChallenges();
			}
			pendingAction=null;

		}
		if(loginListener != null)
		{
			loginListener.onLoggedIn(-1);
			loginListener=null;
		}

	}


	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target screen is already in the task, the screens above
	 * it are closed instead of a new copy being stacked. The other navigation helpers below use
	 * the same flag for the same reason.
	 */
	public void showReceipts() {
		Intent settingIntent = new Intent(_context,
				MyReceipts.class);
		settingIntent.putExtra("menu", 1);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(settingIntent);
	}

	/**
	 * Written by CheckVersion and read by both cash-view decisions. It stays false until a reply
	 * carries is_profile_filled equal to "1".
	 */
	private boolean isUserProfileFilled = false;

	/**
	 * Writes one boolean to the default SharedPreferences and commits it synchronously.
	 * CheckVersion calls it from its background thread and LoginUser from the UI thread.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Written by CheckVersion and read only by showViewCashNow's decision chain.
	 */
	private boolean isPaybackIdSet = false, isEnrolled=false, isNumberVerified = false;

	/**
	 * Called from CheckVersion.onPostExecute. If the reply was null, the flag keeps its earlier
	 * value, which starts out false and leads to the profile screen.
	 */
	public void showViewCashOldNow() {
		if (isUserProfileFilled) {
			pendingAction=null;
			Intent redeemIntent = new Intent(_context,
					RedeemMain.class);
			redeemIntent.putExtra("menu", 1);
			redeemIntent.putExtra("payback_id", payback_id);
			redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_activity.startActivity(redeemIntent);
		} else {
			showProfile();
		}
	}

	/**
	 * CheckVersion's onPostExecute calls showViewCashOldNow, so this path ends at RedeemMain or
	 * the profile screen.
	 */
	public void showViewCash()
	{
		new CheckVersion().execute();
	}

	/**
	 * Checks the flags in order: profile filled, payback_id set, enrolled, number verified, then
	 * points_status. For example, true, true, true, false opens the verification dialog. Setting
	 * the fourth to true with status "1" opens the redeem screen directly. An unset id shows a
	 * waiting message and calls registerPayback with the user id.
	 */
	public void showViewCashNow() {
		if (isUserProfileFilled) {
			if (isPaybackIdSet) {
				if (isEnrolled) {
					if (isNumberVerified) {
						if (pb_points_status.equalsIgnoreCase("1")) {
							startRedeem();
						}
						else{
							showPBCreatingPopup("You have " + pb_points + " PAYBACK points on Smart Saver. "
									+ "Your PAYBACK account is being connected, and the points will reach your account within 2 days.");
						}
					}
					else
						showVerificationScreen();
				} else {
					showPBCreatingPopup("You have " + pb_points + " PAYBACK points on Smart Saver. "
							+ "Your PAYBACK account is being connected, and the points will reach your account within 2 days.");
				}
			} else {
				showPBCreatingPopup("Connecting your PAYBACK account... Please try again in some time.");
				UserFunctions uf = new UserFunctions();
				uf.registerPayback(String.valueOf(_userId));
			}
		} else {
			showProfile();
		}
	}

	/**
	 * is_from_redeem tells the profile screen that it was opened from the cash flow.
	 */
	private void showProfile(){
		Intent profileIntent = new Intent(_context,
				ViewEditProfile.class);
		profileIntent.putExtra("is_from_redeem", true);
		profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(profileIntent);
	}

	/**
	 * Reached from VerifyUser when there is no listener, and from showViewCashNow once every check
	 * passes.
	 */
	private void startRedeem() {
		Intent redeemIntent = new Intent(_context,
				RedeemPaybackOld.class);
		redeemIntent.putExtra("menu", 1);
		redeemIntent.putExtra("payback_id", payback_id);
		redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(redeemIntent);
	}

	/**
	 * Same layout and buttons as showAuthPopup, with these differences: it cannot be cancelled, it
	 * shows userContact from CheckVersion, and Cancel calls no listener. It is shown before the
	 * first code is requested.
	 */
	private void showVerificationScreen() {
		verifyDialog = new Dialog(_activity);
		verifyDialog.setCancelable(false);
		verifyDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.setContentView(R.layout.verification_dialog);
		verifyDialog.setTitle(null);
		verificationEdit = (EditText) verifyDialog
				.findViewById(R.id.editText1);
		TextView desc = ((TextView) verifyDialog.findViewById(R.id.desc));
		desc.setText(_context.getString(R.string.number_verification_text,
				userContact));
		Button dialogButtonCancel = (Button) verifyDialog
				.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						unregisterSMSReceiver();
						verifyDialog.dismiss();
					}

				});
		Button dialogButtonOK = (Button) verifyDialog
				.findViewById(R.id.dialogButtonOK);
		dialogButtonOK
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onVerify();
					}
				});
		resendCodeButton = (Button) verifyDialog
				.findViewById(R.id.dialogButtonResend);
		resendCodeButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resendCodeButton.setEnabled(false);
						resendSMS();
					}

				});
		verifyDialog.show();
		resendSMS();
	}

	/**
	 * Registers the SMS receiver on every call, then starts ResendCode. A registration failure is
	 * only printed, and the request is still sent.
	 */
	private void resendSMS() {
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		try {
			_activity.registerReceiver(
					receiver_SMS, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new ResendCode().execute();
	}

	/**
	 * Fetches the account state for _userId. Every field after is_profile_filled has its own try
	 * block, so a missing key skips only that field. A missing is_profile_filled skips them all.
	 */
	public class CheckVersion extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.checkVersion("", String.valueOf(_userId));
			if (json != null) {
				try {
					if (!json.getString("is_profile_filled").equalsIgnoreCase("1")) {
						isUserProfileFilled = false;
					} else {
						isUserProfileFilled = true;
					}
					// The profile flag is also saved under SplashActivity.USER_PROFILE_FILLED, so
					// other screens can read it without this task.
					savePreferences(SplashActivity.USER_PROFILE_FILLED, isUserProfileFilled);
					try {
						userContact = json.getString("contact_no");
					} catch (JSONException jex) {
						Log.d("contact_no", jex.toString());
						jex.printStackTrace();
					}
					try {
						if (!json.getString("number_verification")
								.equalsIgnoreCase("1")) {
							isNumberVerified = false;
						} else {
							isNumberVerified = true;
						}
					} catch (JSONException jex) {
						Log.d("number_verification", jex.toString());
						jex.printStackTrace();
					}
					try {
						payback_id = json.getString("payback_id");
						// "0" and "-1" both mean no id. enrolled is read only when an id exists
						// and counts only when it equals "2"; with no id, isEnrolled keeps its old
						// value.
						if (!payback_id.equalsIgnoreCase("0")
								&& !payback_id.equalsIgnoreCase("-1")) {
							isPaybackIdSet = true;
							isEnrolled= json.getString("enrolled").equalsIgnoreCase("2");
						} else
							isPaybackIdSet = false;
					} catch (JSONException jex) {
						Log.d("payback_id", jex.toString());
						jex.printStackTrace();
					}
					try {
						pb_points = json.getString("balance");
					} catch (JSONException jex) {
						Log.d("pb_points", jex.toString());
						jex.printStackTrace();
					}
					try {
						pb_points_status = json.getString("points_status");
					}
					catch (JSONException jex) {
						Log.d("points_status", jex.toString());
						jex.printStackTrace();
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
			showViewCashOldNow();
		}
	}

	/**
	 * Shows a popup titled "Account Status" through PopupUtils; any exception it throws is printed
	 * and dropped.
	 */
	private void showPBCreatingPopup(String desc) {
		try {
			PopupUtils.createPopup(_activity, "Account Status", desc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered. The catch lets both Cancel and VerifyUser call this without tracking whether it
	 * still is.
	 */
	private void unregisterSMSReceiver() {
		try {
			_activity.unregisterReceiver(
					receiver_SMS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Loads the balance for the current user and stored u_code. It reads _piggyProgBar and
	 * _piggyCash, so it must start after showCashDialog has assigned them. A cancelled task gets
	 * onCancelled instead of onPostExecute, so no views change after cancel(true).
	 */
	public class GetAmount extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_piggyProgBar.setVisibility(View.GONE);
			_piggyCash.setVisibility(View.VISIBLE);
			_piggyCash.setText(_activity.getString(R.string.Points_amount, _piggyAmount));

		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			DatabaseHandler helper=new DatabaseHandler(_context);
			JSONObject json = userFunction.getUserBalance(_userId,helper.getUCode());
			if (json != null) {
				try {
					_piggyAmount = Integer.parseInt(json.getString("amount_balance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			return null;
		}
	}


	/**
	 * Anchors the dialog at the top right, one title-bar height down. getDimension returns pixels
	 * as a float, which the cast truncates. OK cancels the balance fetch before starting the
	 * cash-view check.
	 */
	private void showCashDialog() {
		final Dialog dialog = new Dialog(_activity);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_cash_dialog);
		dialog.setTitle(null);
		_piggyProgBar=(ProgressBar)dialog.findViewById(R.id.progressBar);
		_piggyCash=(TextView)dialog.findViewById(R.id.desc);
		final GetAmount getAmount=new GetAmount();
		getAmount.execute();
		Button dialogButton = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAmount.cancel(true);
				dialog.dismiss();
				showViewCash();
			}

		});
		WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
		params.gravity=Gravity.RIGHT|Gravity.TOP;
		params.y=(int)_context.getResources().getDimension(R.dimen.titlebar_height);
		dialog.show();
	}

	/**
	 * Posts to the UI thread, so the toast shows correctly from whichever thread calls this.
	 */
	private void showToast(final String text){
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context,text,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Created only below Honeycomb, so code outside that branch checks it for null.
	 */
	private PopupWindow _menuPopupWindow;
	Rect rc;
	/**
	 * Focusable plus a non-null background and outside touch let the window close on outside taps
	 * and receive key events. Click positions 0 to 5 map to help, settings, rate, feedback,
	 * notifications and challenges; any other position only closes the window. That order must
	 * match the list in menu_popup_window.
	 */
	private void setMenuPopupWindow(){
		RelativeLayout menuLayout=(RelativeLayout)_activity.getLayoutInflater().inflate(R.layout.menu_popup_window,null);
		_menuPopupWindow=new PopupWindow(menuLayout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		_menuPopupWindow.setFocusable(true);
		_menuPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		_menuPopupWindow.setOutsideTouchable(true);
		_menuPopupWindow.setContentView(menuLayout);

		// rc becomes the visible display frame shifted by the button's position in its window.
		rc = new Rect();
		_menuMore.getWindowVisibleDisplayFrame(rc);

		int[] xy = new int[2];
		_menuMore.getLocationInWindow(xy);
		rc.offset(xy[0], xy[1]);
		final ListView menuList=(ListView)menuLayout.findViewById(R.id.menuList);
		menuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_menuPopupWindow.dismiss();
				switch(position){
                    case 0:
                        showHelp();
                        break;
                    case 1:
                        showSettings();
                        break;
                    case 2:
                        showRateTheApp();
                        break;
                    case 3:
                        showFeedbackPopup();
                        break;
                    case 4:
                        showNotifications();
                        break;
                    case 5:
                        showChallenges();
                        break;
                    default:
                        break;
				}
			}
		});
	}
	/**
	 * Adds each menu_items string after the items from popup_menu and matches a tap by title,
	 * ignoring case, against the first six strings in order. The array therefore needs at least
	 * six entries. Titles that match none of them do nothing, and the first equal title wins.
	 */
	@SuppressLint("NewApi")
	private void setMenuPopup(){
		_menuPopup=new PopupMenu(_context,_menuMore);
		_menuPopup.getMenuInflater().inflate(R.menu.popup_menu,_menuPopup.getMenu());
        final String[] menuArr=_context.getResources().getStringArray(R.array.menu_items);
        for(int i=0;i<menuArr.length;i++)
        {
        	_menuPopup.getMenu().add(menuArr[i]);
        }
		_menuPopup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getTitle().toString().equalsIgnoreCase(menuArr[0]))
				{
					showHelp();
				}
				else if(item.getTitle().toString().equalsIgnoreCase(menuArr[1]))
				{
					showSettings();
				}
				else if(item.getTitle().toString().equalsIgnoreCase(menuArr[2]))
				{
					showRateTheApp();
				}
				else if(item.getTitle().toString().equalsIgnoreCase(menuArr[3]))
				{
					showFeedbackPopup();
				}
				else if(item.getTitle().toString().equalsIgnoreCase(menuArr[4]))
				{
					showNotifications();
				}
				else if(item.getTitle().toString().equalsIgnoreCase(menuArr[5]))
				{
					showChallenges();
				}
				return true;
			}
		});
	}

	/**
	 * The "don't show rate" flag is saved before the store opens, so the prompt stays suppressed
	 * once the user has been sent to rate.
	 */
	private void showRateTheApp() {
		editor.putBoolean(DashboardActivity.DONT_SHOW_RATE, true);
		editor.commit();
		_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _activity.getPackageName())));
	}

	/**
	 * Every rate/feedback dialog starts from this one layout, and each caller relabels or hides
	 * its buttons. So the button ids do not always match what the buttons do.
	 */
	private Dialog getNoTitleRateDialog() {
		Dialog dialog = new Dialog(_activity);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);
		return dialog;
	}

	/**
	 * Uses the rate layout as an invite prompt: Later closes it, Never saves DONT_SHOW_INVITE, and
	 * the Happy slot becomes "Invite Friends". The invite button goes through showInviteFriends,
	 * so a skipped login opens the login popup first.
	 */
	public void showInvitePopup() {
		final Dialog dialog = getNoTitleRateDialog();
		TextView tv = (TextView) dialog.findViewById(R.id.desc);
		tv.setText(_context.getString(R.string.invite_friends_text));
		Button laterButton = (Button) dialog.findViewById(R.id.dialogButtonLater);
		laterButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button neverButton = (Button) dialog.findViewById(R.id.dialogButtonNever);
		neverButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				editor.putBoolean(DashboardActivity.DONT_SHOW_INVITE, true);
				editor.commit();
			}
		});
		Button happyButton = (Button) dialog.findViewById(R.id.dialogButtonHappy);
		happyButton.setText("Invite Friends");
		happyButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Invite Friends");
				showInviteFriends();
			}
		});
		Button unHappyButton = (Button) dialog.findViewById(R.id.dialogButtonUnHappy);
		unHappyButton.setVisibility(View.GONE);
		Button confusedButton = (Button) dialog.findViewById(R.id.dialogButtonConfused);
		confusedButton.setVisibility(View.GONE);
		dialog.show();
	}

	/**
	 * Offers five choices: Later, Never, Rate, Happy, Unhappy and Confused. Never, Happy, Unhappy
	 * and Confused each report their label to the server. Never also suppresses future rate
	 * prompts, and the last three open their own follow-up dialogs.
	 */
	public void showFeedbackPopup() {

		final Dialog dialog = getNoTitleRateDialog();

		Button laterButton = (Button) dialog.findViewById(R.id.dialogButtonLater);
		laterButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button neverButton = (Button) dialog.findViewById(R.id.dialogButtonNever);
		neverButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Never");
				editor.putBoolean(DashboardActivity.DONT_SHOW_RATE, true);
				editor.commit();
			}
		});
		Button rateButton = (Button) dialog.findViewById(R.id.dialogButtonRate);
		rateButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				showRateTheApp();
			}
		});
		Button happyButton = (Button) dialog.findViewById(R.id.dialogButtonHappy);
		happyButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Happy");
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
				// Counts Happy taps across sessions. The first tap moves the stored value from the
				// default 0 to 1. The local editor here hides the field of the same name.
				int num_happy_clicked = sharedPreferences.getInt("num_happy_clicked", 0);
				num_happy_clicked += 1;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("num_happy_clicked", num_happy_clicked);
				editor.commit();
				showHappyDialog();
			}
		});
		Button unHappyButton = (Button) dialog.findViewById(R.id.dialogButtonUnHappy);
		unHappyButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Unhappy");
				showUnHappyDialog();
			}
		});
		Button confusedButton = (Button) dialog.findViewById(R.id.dialogButtonConfused);
		confusedButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Confused");
				showConfusedDialog();
			}
		});

		dialog.show();
	}

	//after happy button clicked: rate, invite and contact us.
	private void showHappyDialog() {
		final Dialog dialog = getNoTitleRateDialog();

		TextView tv = (TextView) dialog.findViewById(R.id.desc);
		tv.setText(_context.getString(R.string.rate_happy_desc_text));
		Button laterButton = (Button) dialog.findViewById(R.id.dialogButtonLater);
		laterButton.setVisibility(View.GONE);
		Button neverButton = (Button) dialog.findViewById(R.id.dialogButtonNever);
		neverButton.setVisibility(View.GONE);
		Button rateButton = (Button) dialog.findViewById(R.id.dialogButtonHappy);
		rateButton.setText(_context.getString(R.string.rate_rate_text));
		rateButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Rate/Review");
				showRateTheApp();
			}
		});
		Button inviteButton = (Button) dialog.findViewById(R.id.dialogButtonConfused);
		inviteButton.setText(_context.getString(R.string.rate_invite_text));
		inviteButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Invite Friends");
				showInviteFriends();
			}
		});
		Button contactButton = (Button) dialog.findViewById(R.id.dialogButtonUnHappy);
		contactButton.setText(_context.getString(R.string.rate_contact_text));
		contactButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Contact Us");
				showContactUs();
			}
		});
		dialog.show();


	}

	//after confused button clicked: take tour, getting started and contact us.
	private void showConfusedDialog() {
		final Dialog dialog = getNoTitleRateDialog();

		TextView tv = (TextView) dialog.findViewById(R.id.desc);
		tv.setText(_context.getString(R.string.rate_confused_desc_text));
		Button laterButton = (Button) dialog.findViewById(R.id.dialogButtonLater);
		laterButton.setVisibility(View.GONE);
		Button neverButton = (Button) dialog.findViewById(R.id.dialogButtonNever);
		neverButton.setVisibility(View.GONE);
		Button tourButton = (Button) dialog.findViewById(R.id.dialogButtonHappy);
		tourButton.setText(_context.getString(R.string.rate_tour_text));
		tourButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Take Tour");
				showTakeTour();
			}
		});
		Button gettingStartedButton = (Button) dialog.findViewById(R.id.dialogButtonConfused);
		gettingStartedButton.setText(_context.getString(R.string.rate_getting_started_text));
		gettingStartedButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Getting Started");
				showFAQ();
			}
		});
		Button contactButton = (Button) dialog.findViewById(R.id.dialogButtonUnHappy);
		contactButton.setText(_context.getString(R.string.rate_contact_text));
		contactButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Contact Us");
				showContactUs();
			}
		});
		dialog.show();
	}

	//after unhappy button clicked. only contact us
	private void showUnHappyDialog() {
		final Dialog dialog = getNoTitleRateDialog();

		TextView tv = (TextView) dialog.findViewById(R.id.desc);
		tv.setText(_context.getString(R.string.rate_unhappy_desc_text));
		Button confusedButton = (Button) dialog.findViewById(R.id.dialogButtonConfused);
		confusedButton.setVisibility(View.GONE);
		Button unHappyButton = (Button) dialog.findViewById(R.id.dialogButtonUnHappy);
		unHappyButton.setVisibility(View.GONE);
		Button laterButton = (Button) dialog.findViewById(R.id.dialogButtonLater);
		laterButton.setVisibility(View.GONE);
		Button neverButton = (Button) dialog.findViewById(R.id.dialogButtonNever);
		neverButton.setVisibility(View.GONE);
		Button contactButton = (Button) dialog.findViewById(R.id.dialogButtonHappy);
		contactButton.setText(_context.getString(R.string.rate_contact_text));
		contactButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				UserFunctions.sendUserFeedbackAction(_userId, "Contact Us");
				showContactUs();
			}
		});
		dialog.show();
	}


	/**
	 * Same steps as showContactUsNow, using this helper's activity and context.
	 */
	private void showContactUs() {
		Helpshift.showConversation(_activity);
		String regId=GCMHelper.getRegistrationId(_context);
		Helpshift.registerDeviceToken(_context,regId);
	}

	/**
	 * Static, so callers without a helper instance can open the Helpshift conversation and
	 * register the GCM token.
	 */
	public static void showContactUsNow(Activity activity, Context context) {
		Helpshift.showConversation(activity);
		String regId=GCMHelper.getRegistrationId(context);
		Helpshift.registerDeviceToken(context,regId);
	}

	public void showTakeTour() {
		Intent intent = new Intent(_context, TourSlidingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// from_first_screen is false because the tour is opened from inside the app here.
		intent.putExtra("from_first_screen", false);
		_activity.startActivity(intent);
	}

	public void showFAQ() {
		Helpshift.showFAQs(_activity);
	}

	public void showInviteFriends() {

		if(this.isLoginNotSkipped(null, ACTION_INVITE))
		{
			Intent inviteFriendIntent = new Intent(_context,
					InviteFriendsActivity.class);
			inviteFriendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_activity.startActivity(inviteFriendIntent);
		}
	}

	/**
	 * This passes user_id as an int. showCategory and showBrand pass it as a String, so each
	 * receiving screen must read the type its caller used.
	 */
	public void showLeaderboard(){
		Intent leaderBoardIntent = new Intent(_context,
				LeaderBoardActivity.class);
		DatabaseHandler helper=new DatabaseHandler(_context);
		leaderBoardIntent.putExtra("user_id",helper.getJustUserID());
		leaderBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(leaderBoardIntent);
	}

	public void showAllBrands() {
		Intent settingIntent = new Intent(_context,
				SearchByBrandList.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(settingIntent);
	}

	public void showCategory(String cat_id)
	{
		Intent catIT = new Intent(_context, SearchByBrandList.class);
		catIT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		catIT.putExtra("cat_id", cat_id);
		catIT.putExtra("cat_name", "");
		// The user id is turned into a String here by string concatenation.
		catIT.putExtra("user_id", "" + new DatabaseHandler(_context).getJustUserID());
		catIT.putExtra("brand_logo", "");
		catIT.putExtra("header1", false);
		_activity.startActivity(catIT);
	}

	public void showDashboard() {
		Intent dashboardIntent = new Intent(_context, DashboardActivity.class);
		dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(dashboardIntent);
	}

	public void showBrand(String brand_id){
		Intent brandIT = new Intent(_context, BrandDetailList.class);
		brandIT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		brandIT.putExtra("brand_id", brand_id);
		// The brand screen always gets user_id "-1" from this method, whatever the stored user is.
		brandIT.putExtra("user_id", "-1");
		brandIT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(brandIT);
	}

	public void showHelp(){
		Intent helpIntent=new Intent(_context,HelpMain.class);
		// cat_id is passed as the String "-3".
		helpIntent.putExtra("cat_id", "-3");
		helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(helpIntent);
	}
	
	public void showSettings() {
		Intent settingIntent = new Intent(_context,
				Setting.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(settingIntent);
	}

	public void showNotifications() {
		Intent settingIntent = new Intent(_context,
				MyNotifications.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(settingIntent);
	}

	public void showChallenges() {
		Intent settingIntent = new Intent(_context,
                MyChallenges.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_activity.startActivity(settingIntent);
	}
	
}
