/*
 * Shows a user's card balance behind a PIN check. On creation it reads the user id from the local
 * database and the card id from the launching intent, masks the card number, and wires up the
 * title bar and sliding menu. It then opens a PIN dialog that cannot be dismissed by back or an
 * outside tap. Submitting a PIN runs GetPaybackPoints, and the resend button runs ForgotPin. Both
 * tasks parse the server reply on a worker thread into shared String fields that their
 * onPostExecute then reads. The back key opens a leave-confirmation dialog unless the sliding menu
 * is open.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemPaybackOld extends Activity{
	
	private TextView paybackPointsTxt,mobiTxt1,mobiTxt2,cardNumberTxt;
	private String TAG = "Webview";
	private ProgressDialog progressBar;
	private WebView webView1;
	private Dialog dialog;
	private EditText pinTxt;
	private int pbPoints=0;
	private ProgressDialog pDialog;
	private int _userId =-1;
	private DatabaseHandler dbHandler;
	/**
	 * The AsyncTasks write these in doInBackground and read them in onPostExecute. success is
	 * shared by GetPaybackPoints and ForgotPin, so a reply missing a key leaves whatever the
	 * previous parse stored.
	 */
	private String user_pin ="",user_balance="0",success="0",pin_response="-1",mobiPoints1="0",mobiPoints2="0";
	/**
	 * payback_view_id stays "-1" unless a real card id is masked in onCreate, and the PIN dialog
	 * text shows it as given.
	 */
	private String payback_id = "-1",payback_view_id="-1";
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set, so this
		// call must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redeem_payback);
		super.onCreate(savedInstanceState);
		dbHandler = new DatabaseHandler(getApplicationContext());
		_userId = dbHandler.getJustUserID();
		// The intent must carry a payback_id extra. The values "0" and "-1" mean there is no card,
		// and the card line stays hidden.
		payback_id = getIntent().getStringExtra("payback_id");
		
		//show payback card ID
		if(!payback_id.equalsIgnoreCase("0") && !payback_id.equalsIgnoreCase("-1")){
			// Needs at least 16 characters and keeps the first and last four, e.g.
			// 1234567890123456 becomes 1234XXXXXXXX3456.
			payback_view_id = payback_id.substring(0, 4)+"XXXXXXXX"+payback_id.substring(12, 16);
			cardNumberTxt = (TextView) findViewById(R.id.cardNumberTxt);
			cardNumberTxt.setText(Html.fromHtml("card# <i>"+payback_view_id+"</>"));
			cardNumberTxt.setVisibility(View.VISIBLE);
		}
		
		paybackPointsTxt = (TextView) findViewById(R.id.paybackPointsTxt);
		mobiTxt1 = (TextView) findViewById(R.id.mobiTxt1);
		mobiTxt2 = (TextView) findViewById(R.id.mobiTxt2);
		webView1 = (WebView) findViewById(R.id.webView1);
		
		//Title bar
		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, _userId);
		
		//SlidingMenu helper
		SlidingMenuHelper smHelper = new SlidingMenuHelper(
				getApplicationContext(), this, titleBarHelper);
		slidingMenu = smHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
		// The PIN dialog opens only after slidingMenu is assigned, because onKeyDown and
		// onBackPressed dereference it.
		showPinPopup();
	}
	/**
	 * Adds a link query value to the redirect page: 1 for the btnMobikwik view and 0 for
	 * btnPayback or any other view.
	 */
	public void openWebURL(View view )
	{
		String inURL = "https://rewards.example/app/faayda_data/redeem_redirect.php";
		
		switch(view.getId()){
			case R.id.btnPayback:
				inURL += "?link=0";
				break;
			case R.id.btnMobikwik:
				inURL += "?link=1";
				break;
			default:
				inURL += "?link=0";
				break;
		}
		// ACTION_VIEW passes the URL to whichever installed app handles it, normally a browser, so
		// the page opens outside this activity.
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(inURL));
		startActivity( browse );
	}
	
	private void showPinPopup(){
		dialog = new Dialog(RedeemPaybackOld.this);
		// A transparent window background lets only the dialog layout's own drawing show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.payback_pin_dialog);
		// Without cancel-on-back, the dialog ends in only two ways: a good PIN closes it in
		// GetPaybackPoints, or Cancel closes the whole activity.
		dialog.setCancelable(false);
		dialog.setTitle(null);
		
		TextView inst = (TextView) dialog.findViewById(R.id.title);
		inst.setText(Html.fromHtml(getString(R.string.redeem_forgot_pin_card_text, payback_view_id)));
		
		pinTxt = (EditText) dialog.findViewById(R.id.pinTxt);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// if OK is clicked with a 4-digit pin, fetch the payback balance
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				user_pin = pinTxt.getText().toString();
				// Any length other than four is ignored without a message. Only the length is
				// checked, not whether the characters are digits.
				if(user_pin.length()==4){
				new GetPaybackPoints().execute();
				}
			}
		});
		
		Button dialogButtonExit = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		// if decline button is clicked, close the custom dialog
		dialogButtonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
				// Finishing here leaves the screen, since nothing is shown without a verified PIN.
				finish();
			}
		});
		Button dialogButtonResend = (Button) dialog.findViewById(R.id.dialogButtonResend);
		// if resend is clicked, request the pin again
		dialogButtonResend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new ForgotPin task, and its result is reported only by toast.
				new ForgotPin().execute();
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the sliding menu and consumes the event by returning true. Other
		// keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Sends the entered PIN with the user id and fills success, mobiPoints1, mobiPoints2 and
	 * user_balance from the reply.
	 */
	public class GetPaybackPoints extends AsyncTask<String, String, String> {
		
		JSONObject json;

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
				// Runs on the worker thread. The empty-string concatenation turns the int id into
				// the String the request takes.
				json = userFunction.getPaybackBalance(""+_userId, user_pin);
				if(json!=null){
					try{
						success = json.getString("success");
						mobiPoints1 = json.getString("mobi_points_1");
						mobiPoints2 = json.getString("mobi_points_2");
						user_balance = json.getString("points");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply gives no feedback and leaves the PIN dialog open for another try.
			if (json != null) {
				if(success.equalsIgnoreCase("0")){
					showToast("Error try agin later");
				} else {
					//Update balance on the screen
					if(user_balance.equalsIgnoreCase("-1") || user_balance.equalsIgnoreCase("-2")){
						showToast("Incorrect pin...");
					} else {
						//successful ,
						dialog.dismiss();
						paybackPointsTxt.setText(user_balance+" Points");
					}
				}
			}
		}
	}
	
	/**
	 * Asks the server to resend the PIN for the mobile number and user id stored in the local
	 * database. The outcome is reported only by toast.
	 */
	public class ForgotPin extends AsyncTask<String, String, String> {
		
		JSONObject json;

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
				json = userFunction.forgotPaybackPin(dbHandler.getMobileString(), dbHandler.getJustUserID());
				if(json!=null){
					try{
						success = json.getString("success");
						pin_response = json.getString("user_pin");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (json != null) {
				if(success.equalsIgnoreCase("0")){
					showToast("Error try agin later");
				} else {
					// A user_pin of "-1" or "-2" in the reply means the resend failed, even when
					// success is not "0".
					if(pin_response.equalsIgnoreCase("-1") || pin_response.equalsIgnoreCase("-2")){
						showToast("Error try again later");
					} else {
						//successful
						showToast("Your pin has been re-sent to you on email / SMS.");
					}
				}
			}
		}
	}
	
	/**
	 * Posting through runOnUiThread makes this callable from any thread. On the UI thread, such as
	 * from onPostExecute, the Runnable runs at once.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When the menu is open, the first back press only closes it. Otherwise the user must
		// confirm before the activity finishes.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			showConfirmExit();
		}
	}
	
	private void showConfirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// "No" only closes the alert, while "Yes" also finishes the activity.
		builder.setTitle(null)
				.setMessage("Do you really want to leave this page?")
				.setCancelable(false)
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//User payback points
	public class GetAmount extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RedeemPaybackOld.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
				JSONObject json = userFunction.getUserBalance(_userId,"");
				if(json!=null){
					try{
						// A non-numeric amount_balance throws NumberFormatException, which the
						// generic catch swallows. pbPoints then keeps its previous value, 0 at
						// first.
						pbPoints = Integer.parseInt(json.getString("amount_balance"));
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the progress dialog and show the balance
			super.onPostExecute(result);
			pDialog.dismiss();
			paybackPointsTxt.setVisibility(View.VISIBLE);
			// The points line is shown even when the request failed, with whatever pbPoints holds.
			paybackPointsTxt.setText(getString(R.string.Points_amount, pbPoints));
		}
	}
	
	private void launchMobiKwikApp() {
		// Builds the launcher intent for the external wallet package by its package name.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mobikwik_new");
		startActivity(launchIntent);
	}
	
	private void launchPlayStore(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mobikwik_new&referrer=utm_source%3Dexampleapp"));
		startActivity(intent);
	}
	
	/**
	 * Returns false only when the package manager throws NameNotFoundException for the package,
	 * and true otherwise.
	 */
	private boolean isMobiKwikInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("com.mobikwik_new", PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	private void loadWebView(){
		// Enables JavaScript, shows a loading dialog, and loads the redeem page for this user into
		// webView1.
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		progressBar = ProgressDialog.show(this, "WebView Example", "Loading...");
		webView1.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				view.loadUrl(url);
				// Loading the URL in the same view and returning true keeps link navigation inside
				// webView1 instead of handing it to a browser.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " + url);
				// The isShowing check keeps repeated page-finished callbacks from dismissing the
				// dialog again.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				// A load error shows its description in an alert whose only button closes the
				// activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(RedeemPaybackOld.this);
				builder.setTitle("Error").setMessage(description).setCancelable(false)
						.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// The user id is appended as the user_id query parameter.
		webView1.loadUrl("https://rewards.example/app/faayda_data/redeem_payback_points.php?user_id="+_userId);
	}
	
	/**
	 * Opens the wallet app if it is installed, and otherwise its store listing.
	 */
	private void checkMobikwikApp(){
		if(isMobiKwikInstalled(RedeemPaybackOld.this)){
			launchMobiKwikApp();
		}else{
			launchPlayStore();
		}
	}
}
