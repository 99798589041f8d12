/*
 * Shows the user's redeemable balance, lets them pick one of three redeem screens, and blocks them
 * with a verification dialog when the server reports their mobile number as unverified. GetAmount
 * fetches the balance in the background into shared fields (amount, auth_user, payback_id,
 * profile_filled, _isVerified, mobileNumber), and its onPostExecute uses them to show the balance,
 * open the profile, finish, or show the dialog. The dialog's OK button and an incoming SMS from an
 * accepted sender both go through onVerify to VerifyUser, and Resend runs ResendCode. The SMS
 * receiver is registered in onStart, or after the permission is granted, and removed in onStop.
 * auth_user is written by every task that gets a reply, so the most recent reply decides the
 * authorization checks.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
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

/**
 * Covers deprecated APIs used here, such as ProgressDialog and the single-argument
 * SmsMessage.createFromPdu.
 */
@SuppressWarnings("deprecation")
public class RedeemMain extends Activity
{
    /**
     * The action that listenToSMS registers for and that the receiver compares against.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    public final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 11;
    SlidingMenu slidingMenu;

    TextView amountText;
    RelativeLayout content;
    DatabaseHandler helper;
    ProgressDialog progressDialog;
    int amount;
    int userId;
    private SlidingMenuHelper slidingMenuHelper;
    FrameLayout slideMenu;
    /**
     * Checked in onActivityResult: a result of 1 finishes this screen only when it comes with this
     * request code. The redeem screens are started with request code 1, so their result 1 does not
     * finish it.
     */
    private final int PROFILE_UPDATE = 101;
    private Dialog verifyDialog;
    JSONObject json;
    private JSONObject verifyJSON;
    private JSONObject resendJSON;
    /**
     * Defaults until a reply arrives. With auth_user "0" every auth check treats the user as
     * unauthorized.
     */
    private String payback_id = "-1";
    private String profile_filled = "-1";
    private String auth_user = "0";
    private String verifySuccess;
    private String resendSuccess;
    /**
     * Stays -1 until a reply sets it. Only 0 counts as unverified, so -1 shows the real amount.
     */
    private int _isVerified = -1;
    /**
     * Set in onPreExecute and cleared in onPostExecute. Because execute runs onPreExecute at once
     * on the UI thread, the fetch started in onCreate (menu = 1) is already flagged when onResume
     * runs, so no second fetch starts.
     */
    private boolean isGettingAmount = false;
    /**
     * Keeps showVerificationScreen from stacking a second dialog when a later GetAmount, for
     * example from onResume, still reports the number as unverified.
     */
    private boolean isVerifyShowing = false;

    private EditText verificationEdit;
    private String smscode;
    private String mobileNumber;
    private Button resendCodeButton;
    private Button _infoButton;
    int fromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeem_main);
        super.onCreate(savedInstanceState);

        helper = new DatabaseHandler(this);
        _infoButton = (Button) findViewById(R.id.infoButton);
        _infoButton.setVisibility(View.GONE);

        userId = helper.getJustUserID();

        SSEventsManager.logEventRedeemView(RedeemMain.this, SSEventsManager.CONST_REDEEM_MAIN, "" + userId);

        amountText = (TextView) findViewById(R.id.account_money_detail_text);

        // With menu 1 the balance is fetched. Otherwise the caller must pass "amount" as a decimal
        // string such as "250", or parseInt throws.
        fromMenu = getIntent().getIntExtra("menu", 0);
        if(fromMenu == 1)
        {
            new GetAmount().execute();
        }
        else
        {
            amount = Integer.parseInt(getIntent().getStringExtra("amount"));
        }

        // When fetching, amount is still 0 here, so 0 shows until GetAmount's onPostExecute
        // replaces it.
        amountText.setText(getString(R.string.Rs_amount, amount));

        TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);

        slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);

        slidingMenu = slidingMenuHelper.getSlidingMenu();
        titleBarHelper.setSlidingMenu(slidingMenu);

        // With the permission, onStart registers the receiver. Without it, the receiver is
        // registered later from onRequestPermissionsResult, and only if the permission is granted.
        if(!checkSMSPermission())
        {
            requestSMSPermission();
        }
    }

    /**
     * Registers receiver_SMS for incoming SMS. Any registration error is printed and ignored, so
     * manual code entry still works.
     */
    private void listenToSMS()
    {
        // Register for SMS
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        try
        {
            registerReceiver(receiver_SMS, filter);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether RECEIVE_SMS is granted right now. onCreate uses it to decide whether to ask,
     * and onStart uses it to decide whether to register the receiver.
     */
    private boolean checkSMSPermission()
    {
        boolean isGranted = false;

        if(ContextCompat.checkSelfPermission(RedeemMain.this,
                android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
        {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Asks only when the system says no rationale is needed. Otherwise nothing is asked, the
     * receiver stays unregistered, and the code must be typed in by hand.
     */
    private void requestSMSPermission()
    {
        if(!ActivityCompat.shouldShowRequestPermissionRationale(RedeemMain.this,
                android.Manifest.permission.RECEIVE_SMS))
        {
            ActivityCompat.requestPermissions(RedeemMain.this,
                    new String[] { android.Manifest.permission.RECEIVE_SMS }, MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
        }
    }

    /**
     * onStart has already run without the permission, so a grant here registers the receiver at
     * once rather than waiting for the next start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch(requestCode)
        {
            case MY_PERMISSIONS_REQUEST_RECEIVE_SMS:
            {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    listenToSMS();
                }
                break;
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its Cancel button finishes the activity, so the user
     * must verify or leave. Its text field and Resend button are kept in fields that onVerify,
     * receivedMessage and ResendCode use.
     */
    private void showVerificationScreen()
    {
        if(!isVerifyShowing)
        {
            verifyDialog = new Dialog(RedeemMain.this);
            verifyDialog.setCancelable(false);
            verifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            verifyDialog.setContentView(R.layout.verification_dialog);
            verifyDialog.setTitle(null);

            verificationEdit = (EditText) verifyDialog.findViewById(R.id.editText1);
            TextView desc = (TextView) verifyDialog.findViewById(R.id.desc);

            // Shows the number from the last GetAmount reply.
            desc.setText(getString(R.string.number_verification_text, mobileNumber));

            Button dialogButtonCancel = (Button) verifyDialog.findViewById(R.id.dialogButtonCancel);
            dialogButtonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isVerifyShowing = false;
                    verifyDialog.dismiss();
                    finish();
                }
            });

            Button dialogButtonOK = (Button) verifyDialog.findViewById(R.id.dialogButtonOK);
            dialogButtonOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onVerify();
                }
            });

            resendCodeButton = (Button) verifyDialog.findViewById(R.id.dialogButtonResend);
            resendCodeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stays disabled until ResendCode's onPostExecute enables it again, so only
                    // one resend request is pending at a time.
                    resendCodeButton.setEnabled(false);
                    resendSMS();
                }
            });
            verifyDialog.show();
            // Set after show; Cancel and a successful VerifyUser clear it.
            isVerifyShowing = true;
        }
    }

    /**
     * Refreshes the balance each time the screen comes back, for example after a redeem screen
     * closes, unless a fetch is already running.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(!isGettingAmount)
        {
            new GetAmount().execute();
        }
    }

    /**
     * Starts the screen for the checked option with request code 1 and logs which option was
     * picked.
     */
    public void mRedeemMainRedeem(View v)
    {
        RadioGroup rgRedeem = (RadioGroup) findViewById(R.id.rgRedeem);
        Intent redeemIntent;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
        // toast.
        switch(rgRedeem.getCheckedRadioButtonId())
        {
            case R.id.radioPayback:
                SSEventsManager.logEventRedeemView(RedeemMain.this, SSEventsManager.CONST_REDEEM_PAYBACK, "" + userId);
                redeemIntent = new Intent(getApplicationContext(), RedeemPayback.class);
                redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(redeemIntent, 1);
                break;

            case R.id.radioMobile:
                SSEventsManager.logEventRedeemView(RedeemMain.this, SSEventsManager.CONST_REDEEM_MOBILE, "" + userId);
                redeemIntent = new Intent(getApplicationContext(), RedeemMobile.class);
                redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(redeemIntent, 1);
                break;

            case R.id.radioPayU:
                SSEventsManager.logEventRedeemView(RedeemMain.this, SSEventsManager.CONST_REDEEM_PAYU, "" + userId);
                redeemIntent = new Intent(getApplicationContext(), RedeemPayU.class);
                redeemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(redeemIntent, 1);
                break;

            default:
                showToastTopLong("Please select a Redeem option...");
                break;
        }

        Button submitButton = (Button) v;
        if(submitButton == findViewById(R.id.btnMobile))
        {

        }
        else if(submitButton == findViewById(R.id.btnPayback))
        {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PROFILE_UPDATE && resultCode == 1)
        {
            finish();
        }

        // Result code 2 from any started screen finishes this one, whatever the request code.
        if(resultCode == 2)
        {
            finish();
        }

    }

    // --------------------------- Key Listener for back and
    // menu --------------------------------

    @Override
    public void onBackPressed()
    {
        // Back closes an open sliding menu first and leaves the activity only when the menu is
        // closed.
        if(slidingMenu.isMenuShowing())
        {
            slidingMenu.toggle();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // The hardware menu key toggles the sliding menu and is consumed.
        if((keyCode == KeyEvent.KEYCODE_MENU))
        {
            slidingMenu.toggle();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // -----------------------------------------------------------------------------

    public class GetAmount extends AsyncTask<String, String, String>
    {
        /**
         * Runs on the UI thread before the request: it flags the fetch and shows a progress dialog
         * that the user cannot dismiss, so it stays until onPostExecute.
         */
        @Override
        protected void onPreExecute()
        {
            isGettingAmount = true;
            progressDialog = ProgressDialog.show(RedeemMain.this, "", "Please Wait ...", true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args)
        {
            UserFunctions userFunction = new UserFunctions();

            // Only JSONException is caught. A missing key skips the reads after it, and the reply
            // is then dropped, so onPostExecute reports it instead of using the earlier values.
            json = userFunction.getUserBalance(userId, helper.getUCode());
            // A null reply leaves every field as it was, and onPostExecute then reports "Please
            // try again".
            if(json != null)
            {
                try
                {
                    // if its not an authorized user
                    auth_user = json.getString("auth_user");

                    // The balance fields are read only for an authorized user; for "0" they keep
                    // their earlier values.
                    if(!auth_user.equalsIgnoreCase("0"))
                    {
                        System.out.println("Success is " + json.getString("success"));
                        payback_id = json.getString("payback_id");
                        profile_filled = json.getString("profile_filled");
                        // The balance arrives as a string, so "150" becomes 150.
                        amount = Integer.parseInt(json.getString("amount_balance"));
                        _isVerified = Integer.parseInt(json.getString("is_verified"));
                        mobileNumber = json.getString("user_contact");
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    // A reply lacking these fields counts as no reply.
                    json = null;
                }
            }

            return null;
        }// end of do in background

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            isGettingAmount = false;
            // When the activity is finishing, no views are touched.
            if(!isFinishing())
            {
                progressDialog.dismiss();
                // Set before any check, so on failure the last known amount stays on screen.
                amountText.setText(getString(R.string.Rs_amount, amount));
                // check its not the unauthorized user
                if((json != null) && (!auth_user.equalsIgnoreCase("0")))
                {
                    progressDialog.dismiss();

                    // set the amount balance
                    if(_isVerified != 0)
                    {
                        // Any value other than 0, including -1 when the field was never read,
                        // shows the real balance.
                        amountText.setText(getString(R.string.Rs_amount, amount));
                    }
                    else
                    {
                        // An unverified number shows 0 instead: a balance of 150 with is_verified
                        // "0" displays 0 until VerifyUser succeeds and shows amount again.
                        amountText.setText(getString(R.string.Rs_amount, 0));
                    }

                    // The payback check comes first, so a user with no payback id ("-1") never
                    // sees the verification dialog. Such a user goes to the profile unless
                    // profile_filled is "1", in which case a toast shows and the screen closes.
                    if(payback_id.equalsIgnoreCase("-1"))
                    {
                        if(!profile_filled.equalsIgnoreCase("1"))
                        {
                            // redirect to profile page
                            slidingMenuHelper.mProfile();
                        }
                        else
                        {
                            // The profile is filled but there is still no payback id, so cash
                            // cannot be redeemed and the screen closes.
                            showToastTopLong(getString(R.string.view_cash_not_available));
                            finish();
                        }
                    }
                    else if(_isVerified == 0)
                    {
                        // show pop up for that
                        showVerificationScreen();
                    }

                }
                else
                {
                    progressDialog.dismiss();
                    // A reply that got here refused the session; no reply at all shows "Please try
                    // again".
                    if(json != null)
                    {
                        showToastTopLong(getString(R.string.auth_error_text));
                    }
                    else
                    {
                        showToastTopLong("Please try again");
                    }
                }
            }
        }// end of on post execute
    }

    /**
     * Sends the code in smscode for this user. Success means the reply has success "1" and
     * auth_user is not "0".
     */
    public class VerifyUser extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            UserFunctions userFunctions = new UserFunctions();
            // Runs off the UI thread, so smscode must be set before execute, as onVerify does.
            verifyJSON = userFunctions.verifyNumber("" + userId, smscode, helper.getUCode());
            if(verifyJSON != null)
            {
                try
                {
                    // if its not an authorized user
                    auth_user = verifyJSON.getString("auth_user");
                    verifySuccess = verifyJSON.getString("success");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args)
        {
            // check its success
            if(("1".equalsIgnoreCase(verifySuccess)) && (!auth_user.equalsIgnoreCase("0")))
            {
                // On success the dialog goes away and the stored amount replaces the 0 shown while
                // unverified.
                Toast.makeText(RedeemMain.this, "Number Verified Successfully", Toast.LENGTH_LONG).show();
                verifyDialog.dismiss();
                isVerifyShowing = false;
                amountText.setText(getString(R.string.Rs_amount, amount));
            }
            else // not verified
            {
                // On failure the dialog stays open, so the user can type the code again or ask for
                // a resend.
                if(auth_user.equalsIgnoreCase("0"))
                {
                    showToastTopLong(getString(R.string.auth_error_text));
                }
                else
                {
                    showToastTopLong("Number Not verified");
                }
            }
        }
    }

    /**
     * Asks the server to send the verification code again and reports the outcome with a toast.
     */
    public class ResendCode extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            UserFunctions userFunctions = new UserFunctions();
            // Cleared first, so a send without a reply is not taken for an earlier success.
            resendSuccess = null;
            resendJSON = userFunctions.resendSMSCode("" + userId, helper.getUCode());
            if(resendJSON != null)
            {
                try
                {
                    auth_user = resendJSON.getString("auth_user");
                    resendSuccess = resendJSON.getString("success");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String args)
        {
            if(("1".equalsIgnoreCase(resendSuccess)) && (!auth_user.equalsIgnoreCase("0")))
            {

                Toast.makeText(getApplicationContext(), "Resent Successfully", Toast.LENGTH_SHORT).show();
            }
            else if(auth_user.equalsIgnoreCase("0"))
            {

                showToastTopLong(getString(R.string.auth_error_text));
            }
            else
            {

                showToastTopLong("Error");
            }
            // Enabled again in every branch, after success or failure.
            resendCodeButton.setEnabled(true);
        }
    }

    private void resendSMS()
    {
        // asks the server to send the verification code again
        new ResendCode().execute();
    }

    /**
     * Shared by the OK button and receivedMessage. An empty field only shows a toast. Otherwise
     * the text is stored in smscode for VerifyUser to send.
     */
    private void onVerify()
    {
        if(!(verificationEdit.getText().toString().equalsIgnoreCase("")))
        {
            smscode = verificationEdit.getText().toString();
            new VerifyUser().execute();
        }
        else
        {
            Toast.makeText(RedeemMain.this, "Please enter the code you received", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one SmsMessage from each PDU in the "pdus" extra and passes on the bodies whose
     * sender NumberValidationActivity.checkMsgAddress accepts. Every exception is caught here,
     * including one from receivedMessage on a body without the expected phrase, so a stray SMS
     * cannot crash the screen.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if(intent.getAction().equals(SMS_RECEIVED))
                {
                    Bundle bundle = intent.getExtras();
                    if(bundle != null)
                    {
                        Object[] pdus = (Object[])bundle.get("pdus");
                        final SmsMessage[] messages = new SmsMessage[pdus.length];

                        for(int i = 0; i < pdus.length; i++)
                        {
                            messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                        }

                        for(SmsMessage message : messages)
                        {
                            if(NumberValidationActivity.checkMsgAddress(getApplicationContext(),
                                    message.getDisplayOriginatingAddress()))
                            {
                                receivedMessage(message.getMessageBody());
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    // extracts the verification code from the SMS body and submits it
    private void receivedMessage(String message)
    {
        // The code is the text between the fixed phrase and the next period: for "Your one-time
        // code is 4821. Do not share" the first split yields "4821. Do not share" and the second
        // yields "4821".
        String onetime = message.split("Your one-time code is ")[1];
        String code = onetime.split("\\.")[0];
        // Fills the dialog field so that onVerify reads the same value it would read from typed
        // input.
        verificationEdit.setText(code);
        onVerify();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        SSEventsManager.logActivityStart(this, RedeemMain.this);
        // onStop removes the receiver, so each start registers it again.
        if(checkSMSPermission())
        {
            listenToSMS();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        SSEventsManager.logActivityStop(this, RedeemMain.this);
        try
        {
            // Throws when the receiver was never registered, for example without the SMS
            // permission; that case is caught and printed.
            unregisterReceiver(receiver_SMS);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the UI thread, so any thread can call it; the long toast is pinned to the top
     * centre of the screen.
     */
    private void showToastTopLong(final String text)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

}
