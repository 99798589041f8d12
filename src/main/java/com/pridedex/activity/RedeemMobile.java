/*
 * Lets a signed-in user spend their account balance on a mobile recharge, either for the number
 * stored for them or for a contact's number. onCreate reads the user id from the local database
 * and starts GetAmount for the balance. Choosing prepaid or postpaid starts GetNetworkInfo, which
 * fills the provider spinner and the min and max limits; for prepaid, choosing a provider starts
 * GetCirclesForOperator. The redeem button handler checks the fields in a fixed order, first
 * fetches plans for prepaid through GetRechargeValues, and finally runs ReedemAmount. The
 * background tasks pass results through activity fields written in doInBackground and read in
 * onPostExecute, and the Gift/Self button label records whether the number is the user's own.
 */
package com.pridedex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.Objects.RechargeData;
import com.pridedex.adapter.RechargesAdapter;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemMobile extends Activity {
	DatabaseHandler helper;
	
	Button redeemButton;
	private JSONObject redeemAmountJSON;
	Cursor cursor;
	Cursor networkCursor;
	int userId;
	/**
	 * amountBal starts at 0 and is replaced by the server balance in GetAmount. maxRedeem and
	 * minRedeem are defaults until GetNetworkInfo overwrites them with the server's max_value and
	 * min_value.
	 */
	private int amountBal=0, maxRedeem = 500, minRedeem = 10;
	private String pHeader, pMessage;
	private JSONObject getAmountJSON;
	private ProgressDialog getAmountDialog; 
	private ProgressDialog redeemDialog;
	/**
	 * Set to false by getPlans before each plan fetch and to true by GetRechargeValues once the
	 * data array has been read, even when the array is empty.
	 */
	private boolean rechargeAmountFound = false;
	private ScrollView mainScrollView;
	
	EditText amountEdit;
	private EditText mobileText;
	private JSONObject getRechargesJSON;
	/**
	 * auth_user starts as "0", and every check treats "0" as a refused session. Until a reply sets
	 * it, GetAmount and ReedemAmount therefore take their error branches.
	 */
	private String successResponse, auth_user="0";
	private ProgressDialog getRechargePlansDialog;
	/**
	 * -1 until a plan radio button is checked, then 0 for prepaid and 1 for postpaid. The same
	 * value is sent to getNetworkInfo and to both redeem calls.
	 */
	private int network_plan = -1;
	private String mobileNumber;
	TextView amountText, amountNoteText, amountNoteText2;
	RelativeLayout content;
	FrameLayout slideMenu;
	SlidingMenu slidingMenu;
	private InputMethodManager imm;
	private ProgressDialog circlesDialog;
	private RadioButton rbPostpaid;
	private RadioButton rbPrepaid;
	private RadioGroup rgPlan;
	private JSONObject circlesJSON;
	private String circle_code;
	private String circleAPINew;
	/**
	 * Once true, later redeem presses skip the plan fetch and go to the amount checks. It is set
	 * after a plan is picked and also after any failed plan fetch.
	 */
	private boolean isAmountSelected=false;
	JSONArray valuesArr;
	private boolean isPopup=false;
	private ProgressDialog networkDialog;
	private JSONObject networkInfoJSON;
	private Spinner networkSpinner, valueSpinner, circleSpinner;
	/**
	 * Slot 0 is always a placeholder with code "0", so a provider code of "0" means nothing was
	 * chosen.
	 */
	private NetworkData[] networks;
	/**
	 * Slot 0 is a placeholder, so circle position 0 means no circle was chosen.
	 */
	private String[] circles;
	/**
	 * Request codes for the two contact pickers, so onActivityResult can tell apart which one
	 * returned. PICK_CONTACT_REQUEST has the same value as MY_PERMISSIONS_REQUEST_CONTACTS, but
	 * the two arrive through different callbacks.
	 */
	private static int RQS_PICK_CONTACT = 1;
	private static int PICK_CONTACT_REQUEST = 11;
	/**
	 * Overwritten on every redeem press from the selected provider. GetNetworkInfo uses it to
	 * reselect that provider when the list is reloaded.
	 */
	private String network_code = "-1";
	RechargeData[] recharges;
	int amountSelected;
	/**
	 * Passed to requestPermissions in showContactsPermissionPopup, so that a grant reaches
	 * pickContact.
	 */
	public final int MY_PERMISSIONS_REQUEST_CONTACTS = 11;
	/**
	 * execute runs onPreExecute at once on the calling thread, so the GetAmount started in
	 * onCreate has already set this flag when onResume follows. onResume then skips its own fetch
	 * and no second request starts.
	 */
	private boolean isGettingAmount = false;
	/**
	 * Holds the circle spinner position; 0 is the placeholder.
	 */
	private int circle;
	private Button btnGift;
	private boolean didSelectContact = false;
	private String netName;
	private Button _infoButton;
	private Button checkPlansBtn;
	/**
	 * Base URL that setCircles extends with the selected provider name.
	 */
	private String circleAPI = "http://api.dataweave.in/v1/telecom_data/listUniqCircle/?api_key=YOUR_API_KEY&operator=";
	
	private static String EVENT_NAME = "Cash";
	private static String REDEEM_MOBILE_PREPAID_REQUEST = "Redeem Mobile Prepaid Request";
	private static String REDEEM_MOBILE_POSTPAID_REQUEST = "Redeem Mobile Postpaid Request";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redeem_mobile_layout);
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		helper = new DatabaseHandler(this);
		
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		
		mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		btnGift = (Button)findViewById(R.id.btnGift);
		
		mobileText = (EditText) findViewById(R.id.mobileText);
		mobileText.setEnabled(false);
		
		amountNoteText = (TextView) findViewById(R.id.amount_note_text);
		amountNoteText2 = (TextView) findViewById(R.id.amount_note_text2);
		amountNoteText2.setText(getString(R.string.minmaxvalues, minRedeem, maxRedeem));
		
		rgPlan = (RadioGroup) findViewById(R.id.rgPlan);
		rgPlan.setOnCheckedChangeListener(planChangeListener);
		rbPrepaid = (RadioButton) findViewById(R.id.radioPrepaid);
		rbPostpaid = (RadioButton) findViewById(R.id.radioPostpaid);
		circleSpinner = (Spinner) findViewById(R.id.circleSpinner);
		valueSpinner = (Spinner) findViewById(R.id.valueSpinner);
		
		checkPlansBtn = (Button) findViewById(R.id.checkPlansBtn);
		
		// Column 3 of the first row holds the user id. This assumes a row is present, so the
		// screen needs a stored user.
		cursor = helper.getUserID();
		cursor.moveToFirst();
		
		userId = cursor.getInt(3);
		// The balance arrives asynchronously, so the next lines show the starting value of 0 until
		// GetAmount's onPostExecute replaces it.
		new GetAmount().execute();
		
		amountText = (TextView) findViewById(R.id.account_money_detail_text);
		amountText.setText(getString(R.string.Rs_amount, amountBal));
		System.out.println("Amount is " + amountBal);
		
		redeemButton = (Button) findViewById(R.id.btnRedeem);
		amountEdit = (EditText) findViewById(R.id.amount_edittext);
		
		// new sliding menu helper
		TitleBarHelper titleHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		// The title bar and sliding menu refer to each other, so the menu is created from the
		// helper and then handed back to it.
		SlidingMenuHelper slidingHelper = new SlidingMenuHelper(getApplicationContext(), this, titleHelper);
		slidingMenu = slidingHelper.getSlidingMenu();
		titleHelper.setSlidingMenu(slidingMenu);
		
		networkSpinner = (Spinner) findViewById(R.id.networkSpinner);
		
	}
	
	/**
	 * Opens a generic content chooser for a phone entry. Its result is handled under
	 * RQS_PICK_CONTACT, which keeps only the last 10 characters of the number and does not check
	 * the length.
	 */
	private void openContacts() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		startActivityForResult(contactPickerIntent, RQS_PICK_CONTACT);
	}
	
	/**
	 * With READ_CONTACTS granted this opens the phone picker right away. Without it, this asks for
	 * the permission, and onRequestPermissionsResult calls back here once it is granted.
	 */
	private void pickContact() {
		if(checkContactsPermission()) {
	        Intent contactsPickerIntent = new Intent(Intent.ACTION_PICK,
	        		Uri.parse("content://contacts"));
			contactsPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(contactsPickerIntent, PICK_CONTACT_REQUEST);
		} else {
			requestContactsPermission();
		}
	}
	
	private boolean checkContactsPermission() {
		return (ContextCompat.checkSelfPermission(this,
			      Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
	}
	
	private void requestContactsPermission() {
		// Android returns true here when the user has denied the permission before without
		// choosing never to be asked again, so an explanation is shown before asking again.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			      Manifest.permission.READ_CONTACTS)) {
			showContactsExplanation();
		} else {
			showContactsPermissionPopup();
		}
	}
	
	private void showContactsPermissionPopup() {
		ActivityCompat.requestPermissions(this,
			      new String[]{Manifest.permission.READ_CONTACTS},
			      MY_PERMISSIONS_REQUEST_CONTACTS);
	}
		
	/**
	 * "Allow" goes on to the system permission prompt. "Not now" only closes the dialog, and the
	 * number field that onGift already enabled stays editable for typing a number by hand.
	 */
	private void showContactsExplanation() {
		new AlertDialog.Builder(this)
		.setTitle("Required Permission")
		.setMessage("Hey, we need access to your Contacts so that you can select a Contact from your address book. Do you want to allow it now?")
		.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		        showContactsPermissionPopup();
		    }
		})
		.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    }
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	/**
	 * Each change of plan refetches the provider list, because the network info request depends on
	 * network_plan. Only prepaid attaches the provider listener that loads circles.
	 */
	private OnCheckedChangeListener planChangeListener = new OnCheckedChangeListener() {
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        switch(checkedId){
            case R.id.radioPrepaid:
            	network_plan = 0;
            	break;
            case R.id.radioPostpaid:
            	network_plan = 1;
            	break;
	        }
	        new GetNetworkInfo().execute();
	        
	        if(network_plan == 0) {
	        	networkSpinner.setOnItemSelectedListener(onNetworkChangeListener);
	        }
	    }
	};
	
	/**
	 * The label shows the action the button will take next. "Gift" means the own number is in use,
	 * so pressing it switches to gift mode, shows "Self", opens the picker and lets the field be
	 * edited. Pressing "Self" restores the stored number and locks the field again.
	 */
	public void onGift(View view) {
		if(btnGift.getText().toString().equalsIgnoreCase("Gift")) {
			btnGift.setText("Self");
			pickContact();
			mobileText.setEnabled(true);
			
		} else {
			btnGift.setText("Gift");
			mobileText.setText(mobileNumber);
			mobileText.setEnabled(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);

	    if (requestCode == RQS_PICK_CONTACT && resultCode==RESULT_OK) {
	    	Uri contactData = intent.getData();
		    if(contactData != null) {
		    	Cursor c =  null;
	            try {
	                c = getContentResolver().query(contactData,
	                		null, null, null, null);
	                c.moveToFirst();
	                String phoneNumber = c.getString(
	                		c.getColumnIndexOrThrow(
	                				ContactsContract.CommonDataKinds.Phone.NUMBER));
	                // Removes spaces and dashes and keeps only the last 10 characters. For example
	                // "+00 12345-67890" becomes "+001234567890", which has 13 characters, so
	                // substring(3, 13) leaves "1234567890".
	                phoneNumber = phoneNumber.replace(" ", "");
	                phoneNumber = phoneNumber.replace("-", "");
	                int contactDigits = phoneNumber.length();
	                if(contactDigits > 10) {
	                	int startIndex = phoneNumber.length() - 10;
	                	int endIndex = phoneNumber.length();
	                	phoneNumber = phoneNumber.substring(startIndex, endIndex);
	                }
	                mobileText.setText(phoneNumber);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
                    if (c != null) {
                        c.close();
                    }
	            }
		    }
	    }
	    // This path accepts only a result that has exactly 10 characters after cleaning. Anything
	    // shorter shows a toast and restores self mode, with the "Gift" label, the stored number
	    // and a locked field.
	    if (requestCode == PICK_CONTACT_REQUEST && resultCode==RESULT_OK) {
	    	
	        Uri contactUri = intent.getData();
             //  We only need the NUMBER column
             String[] projection = {Phone.NUMBER};
 
             Cursor cursor = getContentResolver()
                               .query(contactUri, projection, null, null, null);
             cursor.moveToFirst();
 
             //  Column index where the phone number is found
             int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
 
             String number = cursor.getString(numberColumnIndex);

             number = number.replace(" ", "");
             number = number.replace("-", "");
             if(number.length() > 10) {
             	int startIndex = number.length() - 10;
             	int endIndex = number.length();
             	number = number.substring(startIndex, endIndex);
             }
             if(number.length() == 10) {
            	mobileText.setText(number);
             } else {
            	showToast("Invalid Number, please try again");
            	btnGift.setText("Gift");
    			mobileText.setText(mobileNumber);
    			mobileText.setEnabled(false);
             }
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the balance each time the screen returns to the foreground, unless a fetch is
		// already running.
		if(!isGettingAmount)
			new GetAmount().execute();
	}
	
	/**
	 * The 100 ms delay lets the layout pass caused by newly shown spinners finish, so the scroll
	 * reaches the real bottom.
	 */
	private void scrollMainScrollView() {
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mainScrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, 100);
	}
	
	/**
	 * Shows a progress dialog, requests the balance for userId and the stored user code, and in
	 * the background also reads the user's mobile number from the local database. Results go back
	 * through the activity fields getAmountJSON, auth_user, amountBal, mobileNumber and the popup
	 * fields.
	 */
	public class GetAmount extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			isGettingAmount = true;
			super.onPreExecute();
			getAmountDialog = ProgressDialog.show(RedeemMobile.this, "", getString(R.string.redeem_current_balance), true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunction = new UserFunctions();
			getAmountJSON = userFunction.getUserBalance(userId, helper.getUCode());
			
			if(getAmountJSON != null) {
				try {
					// auth_user keeps its last value when the response is null.
					auth_user = getAmountJSON.getString("auth_user");
					if(!auth_user.equalsIgnoreCase("0")) { 
						System.out.println("Success is " + getAmountJSON.getString("success"));
						amountBal = Integer.parseInt(getAmountJSON.getString("amount_balance"));
						
						mobileNumber = helper.getMobileString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply lacking these fields counts as no reply, so the balance error shows.
					getAmountJSON = null;
				}		
			}
			
			// The popup object is optional. When it is absent, getJSONObject throws and the
			// exception is caught, so the balance result is not affected.
			if(getAmountJSON != null) {
				try {
					JSONObject jObj = getAmountJSON.getJSONObject("popup");
					pHeader = jObj.getString("header");
					pMessage = jObj.getString("message");
					isPopup = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    		return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			isGettingAmount = false;
			super.onPostExecute(result);	
			// If the activity is finishing, no popup, text or toast is shown.
			if(RedeemMobile.this.isFinishing()) return;
			if(isPopup) {
				PopupUtils.createPopup(RedeemMobile.this, pHeader, pMessage);
			}
			if(getAmountJSON != null && !auth_user.equalsIgnoreCase("0")) {
				getAmountDialog.dismiss();
				amountText.setText(getString(R.string.Rs_amount, amountBal));
				// The number is only overwritten in self mode, so a gifted number that is already
				// entered is kept.
				if(btnGift.getText().toString().equalsIgnoreCase("Gift"))
					mobileText.setText(mobileNumber);
				
			} else {
				getAmountDialog.dismiss();
				// A reply that got here refused the session; no reply at all is a balance error.
				if(getAmountJSON != null) {
					showToast(getString(R.string.auth_error_text));
				} else {
					showToast(getString(R.string.redeem_current_balance_error));
				}
			}
		}
	}
	
	/**
	 * Text that is not a number counts as 0, so a blank or bad amount gets a toast and the button
	 * is turned back on.
	 */
	private void getPlans() {
		try {
			amountSelected = Integer.parseInt(amountEdit.getText().toString());
		} catch (Exception e) {
			amountSelected = 0;
		}
		if(amountSelected > 0) {
			rechargeAmountFound = false;
			netName = ((NetworkData)networkSpinner.getSelectedItem()).getNName();
			// The provider name and circle are made URL-safe. For example, a circle "Circle (A)"
			// becomes "Circle+%28A%29".
			netName = netName.replace(" ", "%20");
			
			circle_code = circleSpinner.getSelectedItem().toString();
			circle_code = circle_code.replace(" ", "+");
			circle_code = circle_code.replace("(", "%28");
			circle_code = circle_code.replace(")", "%29");
			
			new GetRechargeValues().execute();
		} else {
			showToast("Please enter valid amount");
			redeemButton.setEnabled(true);
		}
	}
	
	/**
	 * Fetches recharge plans for the selected provider, circle and amount. A progress dialog shows
	 * while the plans load.
	 */
	public class GetRechargeValues extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog that is still showing from an earlier request is reused rather than
			// stacked.
			if(getRechargePlansDialog != null) {
				if(!getRechargePlansDialog.isShowing()) {
					getRechargePlansDialog = ProgressDialog.show(RedeemMobile.this, "", getString(R.string.redeem_plans), true);
				}
			} else {
				getRechargePlansDialog = ProgressDialog.show(RedeemMobile.this, "", getString(R.string.redeem_plans), true);
			}
		}

		/**
		 * Each plan keeps only its value and description. Validity is empty and talktime is 0. An
		 * empty data array still counts as found and leaves recharges as it was.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			getRechargesJSON = userFunctions.getRecharges(networkSpinner.getSelectedItem().toString(),
					circleSpinner.getSelectedItem().toString(), amountSelected);
			if(getRechargesJSON != null) {
				try {
					valuesArr = getRechargesJSON.getJSONArray("data");
					if(valuesArr.length() > 0) {
						recharges = new RechargeData[valuesArr.length()];
						for(int i=0;i<valuesArr.length();i++) {
							JSONObject valueO = valuesArr.getJSONObject(i);
							int amount = valueO.getInt("recharge_value");
							int talktime = 0;
							String desc = valueO.getString("recharge_description");
							String validity = "";
							RechargeData data = new RechargeData(desc, validity, amount, talktime);
							recharges[i] = data;
							rechargeAmountFound = true;
						}
					} else {
						rechargeAmountFound = true;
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
			if(getRechargesJSON != null) {
				// False here means the response arrived but its plans could not be read. That is
				// handled like no response: the no-plans popup replaces the progress dialog.
				if(rechargeAmountFound) {
					try {
						getRechargePlansDialog.dismiss();
						redeemButton.setEnabled(true);
						showRechargesDialog();
						
					} catch (NullPointerException e) {
						e.printStackTrace();
						getRechargePlansDialog.dismiss();
						showNoPlansPopUp();
						redeemButton.setEnabled(true);
						isAmountSelected = true;
					}
				} else {
					// Setting isAmountSelected on each failure path makes the next press skip the
					// plan fetch and go to the amount checks, so the user can type an amount by
					// hand.
					getRechargePlansDialog.dismiss();
					showNoPlansPopUp();
					redeemButton.setEnabled(true);
					isAmountSelected = true;
				}
			} else {
				getRechargePlansDialog.dismiss();
				showNoPlansPopUp();
				redeemButton.setEnabled(true);
				isAmountSelected = true;
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so only its OK button closes it. Window features are
	 * requested before setContentView, as the platform requires.
	 */
	private void showNoPlansPopUp() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.single_button_dialog);

		Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// if button is clicked, close the custom dialog
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
 
		dialog.show();
	}
	
	/**
	 * Lists the fetched plans. The adapter's selectedIndex is -1 until a row is chosen. Because
	 * the redeem button is turned back on before this opens, choosing a plan and pressing redeem
	 * again continues to the amount checks.
	 */
	private void showRechargesDialog() {
		final Dialog dialog = new Dialog(this);	
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.recharge_plans_dialog);
			dialog.setTitle(null);
			
			ListView lv = (ListView)dialog.findViewById(R.id.plansListView);
			RechargesAdapter adapter = new RechargesAdapter(this, R.layout.recharges_list_view_item, recharges);
			lv.setAdapter(adapter);
			
			Button selectOkButton = (Button) dialog.findViewById(R.id.selectOkButton);
			// take the selected plan's amount, or ask for a selection
			selectOkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Putting the plan's value into the amount field and setting isAmountSelected
					// lets the next redeem press validate that amount and submit it.
					int idx = ((RechargesAdapter)lv.getAdapter()).selectedIndex;
					if(idx != -1) {
						amountEdit.setText(recharges[idx].getRAmount()+"");
						isAmountSelected = true;
						dialog.dismiss();
					} else {
						showToast("Please select a recharge value");
					}
				}
			});
	 
			dialog.show();
	}
	
	/**
	 * Fetches the providers for the current plan together with the redeem limits. It fills the
	 * provider spinner and updates the two note texts with the new limits.
	 */
	public class GetNetworkInfo extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			networkDialog = ProgressDialog.show(RedeemMobile.this, "", getString(R.string.redeem_networks), true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			networkInfoJSON = userFunctions.getNetworkInfo(network_plan);
			if(networkInfoJSON != null) {
				try {
					System.out.println("Success is " + networkInfoJSON.getString("success"));
					successResponse = networkInfoJSON.getString("success");
					minRedeem = networkInfoJSON.getInt("min_value");
					maxRedeem = networkInfoJSON.getInt("max_value");
					JSONArray jArray = networkInfoJSON.getJSONArray("network_details");
					// The array is one longer than the reply so the placeholder fits at index 0.
					// For example, 3 providers in the reply give 4 slots, with reply item i-1
					// stored at slot i.
					networks = new NetworkData[jArray.length() + 1];
					
					NetworkData dataSelect = new NetworkData("Select Your Telecom Provider", "0");
					networks[0] = dataSelect;
					
					for(int i=1;i<jArray.length()+1;i++) {
						JSONObject jObj = jArray.getJSONObject(i-1);
						NetworkData data = new NetworkData(jObj.getString("provider_name"), jObj.getString("network_code"));
						networks[i] = data;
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
			// This reads the activity's successResponse field. ReedemAmount declares its own field
			// with the same name, which hides this one.
			if("1".equalsIgnoreCase(successResponse)) {
				networkDialog.dismiss();
				try {
					ArrayAdapter<NetworkData> spinnerArrayAdapter = new ArrayAdapter<NetworkData>(
							RedeemMobile.this, android.R.layout.simple_spinner_item, networks);
					networkSpinner.setAdapter(spinnerArrayAdapter);
					// Reselects the provider chosen on an earlier redeem press by matching its
					// code.
					networkSpinner.setSelection(getNetworkIndex(network_code));
					networkSpinner.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				amountNoteText.setText(String.format(getString(R.string.redeem_cash_multiples), minRedeem));
				amountNoteText2.setText(String.format(getString(R.string.minmaxvalues), minRedeem, maxRedeem));
				scrollMainScrollView();
			} else {
				networkDialog.dismiss();
				showToast(getString(R.string.redeem_networks_error));
			}
		}
	}
	
	/**
	 * toString returns the name, so the spinner's ArrayAdapter shows provider names, while the
	 * code is what gets stored and sent with a redemption.
	 */
	class NetworkData {
		String networkName, networkCode;
		public NetworkData(String nName, String nCode) {
			networkName = nName;
			networkCode = nCode;
		}
		
		public String getNName() {
			return networkName;
		}
		public String getNCode() {
			return networkCode;
		}
		
		@Override
        public String toString() {
           return networkName;
        }
	}
	
	/**
	 * Matches on network code, ignoring case; returns -1 when nothing matches.
	 */
	private int getNetworkIndex(String networkCode) {
        // The first match wins. For example, with networks = [placeholder "0", A "5", B "7"] and
        // code "7", the loop stops at i = 2 and returns 2.
        int indexToReturn = -1;
        int len = networks.length;
        
        for(int i=0;i<len;i++) {
        	NetworkData data = networks[i];
        	if(data.getNCode().equalsIgnoreCase(networkCode)) {
        		indexToReturn = i;
        		break;
        	}
        }
        
        return indexToReturn;
	}
	
	/**
	 * Fetches the circles for the provider shown in the spinner. It puts a placeholder at index 0
	 * and fills the circle spinner, or shows an error toast when there is no reply.
	 */
	public class GetCirclesForOperator extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			circlesDialog = ProgressDialog.show(RedeemMobile.this, "", "Fetching available circles ...", true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunctions = new UserFunctions();
			circlesJSON = userFunctions.getCircles(networkSpinner.getSelectedItem().toString());
			try {
				if(circlesJSON != null) {
					JSONArray dataArray = circlesJSON.getJSONArray("data");
					// Reply item i-1 is stored at slot i, so a reply with 2 circles gives 3 slots.
					circles = new String[dataArray.length()+1];
					circles[0] = "-- Select Circle --";
					for (int i=1;i<dataArray.length()+1;i++) {
						circles[i] = dataArray.getString(i-1);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			circlesDialog.dismiss();
			if(circlesJSON != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						RedeemMobile.this, android.R.layout.simple_spinner_item, circles);
				circleSpinner.setAdapter(adapter);
				circleSpinner.setVisibility(View.VISIBLE);
				scrollMainScrollView();
			} else {
				showToast(getString(R.string.redeem_circle_error));
			}
			
		}

		
	}
	
	/**
	 * Builds circleAPINew from the base URL and the provider name with spaces encoded as %20, then
	 * starts the circle fetch. That fetch reads the provider from the spinner itself.
	 */
	private void setCircles() {
		circleAPINew = circleAPI + networkSpinner.getSelectedItem().toString();
		circleAPINew = circleAPINew.replace(" ", "%20");
		new GetCirclesForOperator().execute();
	}
	
	private OnItemSelectedListener onNetworkChangeListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Position 0 is the placeholder, so choosing it hides the circle spinner instead of
			// loading circles.
			if(pos != 0) {
				setCircles();
			} else {
				circleSpinner.setVisibility(View.GONE);
			}

		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Submits the recharge. errorMessage and successResponse here are fields of this task and hide
	 * the activity field of the same name.
	 */
	public class ReedemAmount extends AsyncTask<String, String, String> {
		String errorMessage;
		String successResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			redeemDialog = ProgressDialog.show(RedeemMobile.this, "", "Requesting recharge...", true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunction = new UserFunctions();
			// The label "Gift" means self mode, so the balance is redeemed for the user's own
			// number. Otherwise the typed number is sent as a gift.
			if(btnGift.getText().toString().equalsIgnoreCase("Gift")) {
				redeemAmountJSON = userFunction.reedemAmount(userId, amountSelected, amountBal, network_code, network_plan, helper.getUCode());
			} else {
			
				redeemAmountJSON = userFunction.reedemAmountGift(mobileText.getText().toString(), 
						userId, 
						amountSelected, 
						amountBal, 
						network_code,
						network_plan, helper.getUCode());
			}
			
			if(redeemAmountJSON != null) {
				try {
					auth_user = redeemAmountJSON.getString("auth_user");
					System.out.println("Success is " + redeemAmountJSON.getString("success"));
					successResponse = redeemAmountJSON.getString("success");
					if(successResponse.equalsIgnoreCase("0")) {
						errorMessage = redeemAmountJSON.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// No reply counts as failure. auth_user then keeps whatever value it had before.
				successResponse = "0";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The button is turned back on whatever the result, so a failed request can be
			// retried.
			redeemButton.setEnabled(true);
			// A reply without "success" leaves it null, which counts as failure.
			if("1".equalsIgnoreCase(successResponse) && !auth_user.equalsIgnoreCase("0")) {
				redeemDialog.dismiss();
				showToast(getString(R.string.redeem_success));
				
				String redemption_type;
				// The label "Self" means the recharge went to a gifted number.
				if(btnGift.getText().toString().equalsIgnoreCase("Self"))
					redemption_type = SSEventsManager.CONST_REDEEM_MOBILE_GIFT;
				else if(network_plan == 0)
					redemption_type = SSEventsManager.CONST_REDEEM_MOBILE_PREPAID;
				else 
					redemption_type = SSEventsManager.CONST_REDEEM_MOBILE_POSTPAID;
				SSEventsManager.logEventRedemption(RedeemMobile.this, redemption_type, amountSelected+"", userId+"");
				// The stored flag makes the first-redemption event fire only once, while it stays
				// saved in preferences.
				boolean isFirstRedemption = PrefsManager.getPrefs(RedeemMobile.this, SSEventsManager.FIRST_REDEMPTION, false);
				if(!isFirstRedemption) {
					PrefsManager.savePrefs(RedeemMobile.this, SSEventsManager.FIRST_REDEMPTION, true);
					SSEventsManager.logEventFirstRedemption(RedeemMobile.this, redemption_type, amountSelected+"", userId+"");
				}

				// Result code 2 goes back to the starting activity just before this screen closes.
				setResult(2);
				finish();
				
			} else {
				redeemDialog.dismiss();
				// A refused session is reported first. After that the server's message is shown
				// when it is not empty, and otherwise a generic failure text.
				if(auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text));
				} else {
					if(errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
						showLongToast(errorMessage);
					} else {
						showToast(getString(R.string.redeem_failure));
					}
				}
			}
		}
	}
	
	public void mRedeemAsMobilrRecharge(View v) {
		// The button stays off while a request is pending, which blocks double taps. Every branch
		// that stops before a request starts turns it back on.
		redeemButton.setEnabled(false);
		
		// The circle spinner has no items until a provider's circles arrive; circle then keeps 0.
		if(network_plan == 0 && circleSpinner.getSelectedItem() != null) {
			circle = circleSpinner.getSelectedItemPosition();
			circle_code = circleSpinner.getSelectedItem().toString();
		}
		
		
		// The provider and circle are saved through setNetworkInfo before any check runs. If the
		// spinner has no item or adapter, the exception sets the code to "0" and the provider
		// toast follows.
		try {
			network_code = ((NetworkData)networkSpinner.getSelectedItem()).getNCode();
			
			helper.setNetworkInfo(network_code, network_plan, circle_code);
		} catch (Exception e) {
			e.printStackTrace();
			network_code = "0";
		}
		
		
		// Checks run in order: a 10-character number, a plan, a provider, then for prepaid a
		// circle followed by the amount steps.
		if(mobileText.getText().length() != 10) {
			showToast(getString(R.string.login_correct_number));
			redeemButton.setEnabled(true);
		} else if(network_plan == -1) {
			showToast(getString(R.string.redeem_network_plan));
			redeemButton.setEnabled(true);
		} else if(network_code.equalsIgnoreCase("0")) {
			showToast(getString(R.string.redeem_telecom_provider));
			redeemButton.setEnabled(true);
		} else if(network_plan == 0) {
			if(circle == 0) {
				showToast(getString(R.string.redeem_telecom_circle));
				redeemButton.setEnabled(true);
			} else if(!isAmountSelected) {
				getPlans();
			}  else if(valueSpinner.getSelectedItemPosition() == 0) {
				showToast("Please select amount for recharge");
				redeemButton.setEnabled(true);
			} else if(!amountEdit.getText().toString().equalsIgnoreCase("")) {
					// For prepaid the checks are balance, then max, then min. With balance 300,
					// max 500 and min 10, an amount of 400 fails the balance check, 5 fails the
					// min check, and 50 is submitted.
					amountSelected = Integer.parseInt(amountEdit.getText().toString());
					if(amountSelected > amountBal) {
						showToast(getString(R.string.redeem_amount_greater));
						redeemButton.setEnabled(true);
					} else if(amountSelected > maxRedeem) {
						showToast(getString(R.string.redeem_amount_greater_max));
						redeemButton.setEnabled(true);
					} else if(amountSelected < minRedeem) { 
						showToast(getString(R.string.redeem_enter_min_amount, minRedeem));
						redeemButton.setEnabled(true);
					} else {
						// Redeem amount here
						new ReedemAmount().execute();
					}
			} else {
				showToast(getString(R.string.redeem_enter_amount));
				redeemButton.setEnabled(true);
			}
		} else if(network_plan == 1) {
			// Postpaid has no plan step. A positive amount within the balance and maxRedeem is
			// submitted directly, and minRedeem is used only in the message for amounts that are
			// not positive.
			if(amountEdit.getText().toString().equalsIgnoreCase("")) {
				showToast(getString(R.string.redeem_enter_amount));
				redeemButton.setEnabled(true);
			} else if(Integer.parseInt(amountEdit.getText().toString()) <= 0) {
				showToast(getString(R.string.redeem_enter_min_amount, minRedeem));
				redeemButton.setEnabled(true);
			} else {
				amountSelected = Integer.parseInt(amountEdit.getText().toString());
				if(amountSelected > amountBal) {
					showToast(getString(R.string.redeem_enter_amount_greater));
					redeemButton.setEnabled(true);
				} else if(amountSelected > maxRedeem) {
					showToast(getString(R.string.redeem_enter_amount_greater_max));
					redeemButton.setEnabled(true);
				} else {
					new ReedemAmount().execute();
				}
			}
		}
	}
	
	/**
	 * Posting to the UI thread lets these toasts be called from any thread.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	private void showLongToast(final String text) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
		
	}

    @Override
	public void onBackPressed(){
    	if(slidingMenu.isMenuShowing()){
    		slidingMenu.toggle();
    	}else{
    		super.onBackPressed();
    	}  
        
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // The hardware menu key opens and closes the sliding menu and consumes the event.
	  if (keyCode == KeyEvent.KEYCODE_MENU) {
		slidingMenu.toggle();
	    return true;
	  } else {
	    return super.onKeyDown(keyCode, event);
	  } 
	}
	@Override
	public void onStart(){
		super.onStart();
		// Start and stop are logged as a pair for analytics.
		SSEventsManager.logActivityStart(this,this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(this,this);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant restarts the contact pick. A denial leaves the number field editable for
            // manual entry.
            case MY_PERMISSIONS_REQUEST_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                return;
            }
        }
    }
	
	
}
