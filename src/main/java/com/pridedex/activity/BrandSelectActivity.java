/*
 * Lets a logged-in user pick brands and start a multi-brand receipt upload. Each resume runs
 * GetAllAllowedReceipts, which fetches the allowed brands in the background into listItems; its
 * post step then shows them through a BrandSelectListAdapter, asks for login, or reports an empty
 * result. Tapping a disabled row stores its brand id and runs CheckBrandStatus, whose answer opens
 * a popup that can go on to BrandDetailList. The upload button gathers the checked rows and opens
 * UploadReceiptTest. Both tasks hand results back through activity fields and share one progress
 * dialog field, and each post step reads those fields after its background step has written them.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.BrandSelectListAdapter;
import com.pridedex.customobjects.LoginListener;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandSelectActivity extends Activity implements BrandSelectListAdapter.MultiUploadSelectListener, LoginListener{

	Button _infoButton;
	private DatabaseHandler helper;
	/**
	 * userId starts at -1 and is reloaded from the database in onCreate and after a login;
	 * resultResponse and checkBrandResponse hold the last "success" values the two tasks read.
	 */
	private int userId = -1, resultResponse = 0, checkBrandResponse;
	private ListView productsList;
	private BrandSelectListAdapter listAdapter;
	private ArrayList<HashMap<String, Object>> listItems;
	/**
	 * current_brand_id is written on a disabled-row tap and read both by CheckBrandStatus and by
	 * the popup's Proceed button; auth_user starts at "0", which the load task treats as not
	 * authenticated.
	 */
	private String brandSuccessCode, brandSuccessMsg, current_brand_id = "-1", auth_user = "0";
	private Dialog brandDialog;
	private ProgressDialog pDialog;
	private SlidingMenu slidingMenu;
	private TitleBarHelper titleBarHelper;
	/**
	 * True from the start of a list load until a task's post step clears it, so onResume does not
	 * start a second load meanwhile.
	 */
	private boolean isRefreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_select);
		
		helper = new DatabaseHandler(this);
		userId = helper.getJustUserID();
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		productsList = (ListView) findViewById(R.id.productsList);
		// The title bar helper is built first because the sliding menu helper takes it, and the
		// finished menu is then handed back to it.
		titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isRefreshing){
			// A popup left from the previous list is closed before the list reloads.
			if (brandDialog != null && brandDialog.isShowing()) {
				brandDialog.dismiss();
			}
			new GetAllAllowedReceipts().execute();
		}
	}
	
	/*Showing the loaded brand list*/
	private void showBrands(){
		// A fresh adapter is built on each load over the rebuilt listItems, so every row starts
		// unchecked; this activity is passed as its selection listener.
		listAdapter = new BrandSelectListAdapter(this, listItems, this);
		productsList.setAdapter(listAdapter);
	}
	
	@Override
	public void onDisabledItemClicked(HashMap<String, Object> dataMap) {
		// A non-null map stores its brand id for the status check; a null map gets the five-item
		// limit toast instead.
		if(dataMap != null){
			current_brand_id = dataMap.get("brand_id").toString();
			new CheckBrandStatus().execute();
		}else{
			showToast("You can select only 5 items.", true);
		}
	}
	
	/*Showing the Brand Status received from the Server.*/
	private void showBrandPopup(){
		
		 // The popup reuses the login dialog layout, hides its number field and small caption, and
		 // is not cancelable, so back and outside taps do not close it and the user must press a
		 // button.
		 brandDialog = new Dialog(this);
		 brandDialog.setCancelable(false);
		 brandDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 brandDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		 brandDialog.setContentView(R.layout.login_dialog);
		 brandDialog.setTitle(null);

		 TextView titleTxt = (TextView) brandDialog.findViewById(R.id.title);
		 titleTxt.setText(brandSuccessMsg);
		 
		 EditText numberTxt = (EditText) brandDialog.findViewById(R.id.editText1);
		 TextView smallTxt = (TextView) brandDialog.findViewById(R.id.small);
		 numberTxt.setVisibility(View.GONE);
		 smallTxt.setVisibility(View.GONE);

		 Button dialogCancel = (Button) brandDialog.findViewById(R.id.dialogButtonCancel);
		 dialogCancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 brandDialog.dismiss();
			 }
		 });

		 Button dialogButton = (Button) brandDialog.findViewById(R.id.dialogButtonOK);
		 dialogButton.setText("Proceed");
		 dialogButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 brandDialog.dismiss();
				 startBrandActivity(current_brand_id);
			 }
		 });
		 
		 // Any success code other than "1" turns the popup into a notice: Cancel becomes "Ok" and
		 // Proceed is hidden, so this popup leads to BrandDetailList only for code "1".
		 if(!brandSuccessCode.equalsIgnoreCase("1")){
			 dialogCancel.setText("Ok");
			 dialogButton.setVisibility(View.GONE);
		 }
		 brandDialog.show();
	}
	
	/*Starting Multi Upload List Page*/
	private void startBrandActivity(String brand_id){
		Intent mBrDetailListIntent = new Intent(getApplicationContext(), BrandDetailList.class);
		mBrDetailListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mBrDetailListIntent.putExtra("brand_id", brand_id);
		mBrDetailListIntent.putExtra("brand_name", "");
		mBrDetailListIntent.putExtra("user_id", "" + userId);
		mBrDetailListIntent.putExtra("from_multi_upload", true);
		this.startActivity(mBrDetailListIntent);	
	}
	
	/*Click Event for Upload Button*/
	public void uploadNow(View view){
		String first_brand_name = "", first_brand_id = "", first_receipt_id = "";
		boolean isAnythingSelected = false;
		JSONArray ids = new JSONArray();
		// No list was shown yet (the load failed or returned nothing), so nothing can be selected.
		for(int i = 0;listAdapter != null && i<listAdapter.getCount();i++){
			HashMap<String, Object> obj = (HashMap)listAdapter.getItem(i);
			// is_checked is compared through toString, so both an Integer 1 and a String "1" count
			// as checked; rows start as Integer 0.
			if(obj.get("is_checked").toString().equalsIgnoreCase("1")){
				isAnythingSelected = true;
				// The first checked row goes into the separate first_* values and every later one
				// into ids; e.g. checked rows A, B, C yield first = A and ids = [B, C].
				if(first_brand_id.equalsIgnoreCase("")){
					first_brand_name = obj.get("brand_name").toString();
					first_brand_id = obj.get("brand_id").toString();
					first_receipt_id = obj.get("receipt_id").toString();
				}else{
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("brand_name", obj.get("brand_name").toString());
						jObj.put("brand_id", obj.get("brand_id").toString());
						jObj.put("receipt_id", obj.get("receipt_id").toString());
						ids.put(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(isAnythingSelected){
			uploadReceipt(ids, first_brand_name, first_brand_id, first_receipt_id);
		}else{
			showToast("Please select a brand to proceed", false);
		}
	}
	
	/*Upload Receipt*/
	private void uploadReceipt(JSONArray ids, String first_brand_name, String first_brand_id, String first_receipt_id){
		Intent it = new Intent(getApplicationContext(), UploadReceiptTest.class);
		it.putExtra(SSEventsManager.CONST_UPLOAD_FROM, SSEventsManager.CONST_UPLOAD_FROM_MULTI_BRANDS);
		// Only the first brand travels in its own extras; the other selections travel as the JSON
		// text in multi_brands, and the remaining extras are fixed values.
		it.putExtra("multi_brands", ids.toString());
		it.putExtra("receipt_id", first_receipt_id);
		it.putExtra("image_id", "");
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("user_id", ""+userId);
		it.putExtra("offer_id", "1");
		it.putExtra("brand_id", first_brand_id);
		it.putExtra("brand_name", first_brand_name);
		it.putExtra("brand_logo", "");
		it.putExtra("super_brand_logo", "");
		it.putExtra("offer_name", "");
		it.putExtra("upload_back", "from_step");
		it.putExtra("offer_type", "brands");
		it.putExtra("offer_start_date", "");
		it.putExtra("offer_end_date", "");
		it.putExtra("dummy_upload", false);
		startActivityForResult(it, 2);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu and leaves the activity only when the menu is
		// already closed.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume;
		// The hardware menu key toggles the sliding menu and is consumed; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
	public class GetAllAllowedReceipts extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so an onResume arriving
			// during the load does not start another one.
			isRefreshing = true;
			// The dialog goes into the shared pDialog field, which the post step dismisses.
			pDialog = new ProgressDialog(BrandSelectActivity.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.getAllAllowedBrands(userId, helper.getUCode());
			if (json != null) {
				// auth_user and success are read in separate try blocks so that a missing one does
				// not stop the other; a missing field keeps its previous value.
				try {
					auth_user = json.getString("auth_user");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					resultResponse = json.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Rows are built only for an authenticated response, each unchecked; a parse error
				// partway leaves listItems with the rows read so far.
				if(!auth_user.equalsIgnoreCase("0")){
					try {
						JSONArray jArray = json.getJSONArray("offer_data");
						listItems = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("brand_id", obj.getString("brand_id"));
							map.put("brand_name", obj.getString("brand_name"));
							map.put("receipt_id", obj.getString("receipt_id"));
							map.put("is_checked", 0);
							listItems.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Results are passed through fields, not through this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			isRefreshing = false;
			pDialog.dismiss();
			// If the request returned null, the fields keep their previous values; on a first load
			// that is success 0 and auth_user "0", which takes the authentication-error branch and
			// opens the login popup.
			if (resultResponse == 1 && !auth_user.equalsIgnoreCase("0")) {
				showBrands();
			} else if(auth_user.equalsIgnoreCase("0")){
				showToast("Authentication Error", true);
				titleBarHelper.showLoginPopup(BrandSelectActivity.this, null);
			}else {
				showToast("Nothing here", false);
            }
		}
	}
	
	/*Checking Selected Brand Status*/
	public class CheckBrandStatus extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BrandSelectActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			// Uses the current_brand_id set by the disabled-row tap that started this task.
			JSONObject json = userFunction.checkBrandStatus(userId, current_brand_id);
			// Cleared first, so an earlier brand's approval does not carry over to this one.
			checkBrandResponse = 0;

			if (json != null) {
				try {
					// Read in one try, so a missing field stops later assignments while earlier
					// ones stick. If json is null, the code and message keep their previous values.
					checkBrandResponse = json.getInt("success");
					brandSuccessCode = json.getString("success_code");
					brandSuccessMsg = json.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			isRefreshing = false;
			pDialog.dismiss();
			// Only success 1 opens the popup; any other value, including the 0 left by a null
			// response, shows the cannot-upload toast.
			if (checkBrandResponse == 1) {
				showBrandPopup();
			} else {
				showToast("Cannot upload receipt for this brand now!!!", false);
            }
		}
	}
	
	/**
	 * Posts through runOnUiThread so it can be called from any thread; isTop pins the toast to the
	 * top centre instead of the default position.
	 */
	private void showToast(final String text, final boolean isTop){
		runOnUiThread(new Runnable(){
            public void run() {
                Toast toast = Toast.makeText(BrandSelectActivity.this.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if(isTop){
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                toast.show();
            }
          });
	}

	@Override
	public void onLoggedIn(int returnStatus) {
		// Statuses -1 and 1 reload the user id and the brand list, 2 closes this screen, and any
		// other status is ignored.
		switch (returnStatus) {
		case -1:
		case 1:
			userId = helper.getJustUserID();
			new GetAllAllowedReceipts().execute();
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}
	}
}
