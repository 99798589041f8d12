/*
 * Shows a grid of brands for a category or super brand, fetched from the server by an AsyncTask,
 * and opens a brand detail screen when one is tapped. onCreate reads the user id from the local
 * database and the category or super-brand extras from the intent, wires the title bar and sliding
 * menu, then starts LoadBrandList. Its background step fills mArrayHashMapNameList and the popup
 * fields; onPostExecute turns that list into RowItems plus a logo list for the grid adapter.
 * onItemClick reads the same list by position, so list order must match adapter order.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.customobjects.RowItem;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.SSEventsManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByBrandList extends Activity implements AdapterView.OnItemClickListener {

	// JSON keys of a single brand entry

	public static final String TAG_BRAND_DATA = "brand_data";
	public static final String TAG_BRAND_NAME = "brand_name";
	public static final String TAG_USER_ID = "user_id";
	public static final String TAG_BRAND_ID = "brand_id";
	public static final String TAG_CATEGORY_NAME = "cat_name";
	public static final String TAG_BRAND_LOGO = "brand_logo";
	public static final String TAG_SUPER_BRAND_LOGO = "super_brand_logo";
	/**
	 * Kept as a string end to end: it is read with getString, stored as-is and passed on as an
	 * intent extra.
	 */
	public static final String TAG_BRAND_TOTAL = "brand_total";
	/**
	 * Optional key: a missing or non-numeric value is caught where it is read and the brand counts
	 * as not completed.
	 */
	public static final String TAG_BRAND_COMPLETED = "brand_completed";
	
	
	public static final String brandName[] = { "Rebook", "Lee", "Adidas", "Puma" };

	/**
	 * One map per brand, in server order; index i here is grid position i. Values are the brand id
	 * as Integer, the name and total as String, the completed flag as Boolean and the logos as
	 * full URLs.
	 */
	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced by a fresh map for each brand in doInBackground, so the map created here is never
	 * added to the list.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	HashMap<String, Object> stepMap;

	Button _infoButton;
	InputStream is = null;
	/**
	 * Holds the server's success value; it stays "" when the response is null or lacks that key,
	 * which sends onPostExecute to the nothing-to-show branch.
	 */
	String resultResponse = "";
	DatabaseHandler helper;
	int userId;

	// Progress Dialog

	private ProgressDialog pDialog;

	List<HashMap<String, String>> aList;
	HashMap<String, String> hm;

	List<RowItem> rowItems;
	JSONObject response = null;

	ListView listView;
	GridView brandList;

	private String cat_id, cat_name;
	private String _super_brand_id;
	/**
	 * Set to true again in onCreate, so the header stays visible and onItemClick builds the detail
	 * intent.
	 */
	private boolean isHeader1 = true;
	RelativeLayout content;
	FrameLayout slideMenu;
	SlidingMenu slidingMenu;
	TextView brandHead;
	private TitleBarHelper titleBarHelper;
	private String pHeader, pMessage;
	/**
	 * Set only when the response carries a popup object with both header and message.
	 */
	private boolean isPopup = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboard);
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setOnClickListener(infoClickListener);
		// Must be found before showFirstHelp, which makes this overlay visible on first run.
		infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);

		isHeader1 = true;
		RelativeLayout headerLayout1 = (RelativeLayout) findViewById(R.id.sliderLayout);

		if (!isHeader1) {
			headerLayout1.setVisibility(View.GONE);
		}

		showFirstHelp();

		helper = new DatabaseHandler(this);
		userId = helper.getJustUserID();
		System.out.println("USer Id is " + userId);

		cat_id = getIntent().getStringExtra("cat_id");
		cat_name = getIntent().getStringExtra("cat_name");
		SSEventsManager.logEventProducts(this, cat_name, "" + userId);
		// When this extra is present it takes precedence over cat_id in doInBackground.
		_super_brand_id = getIntent().getStringExtra("super_brand_id");

		rowItems = new ArrayList<RowItem>();
		listView = (ListView) findViewById(R.id.list);
		brandList = (GridView) findViewById(R.id.gridViewBrand);
		brandHead = (TextView) findViewById(R.id.dashBoardHead);

		Typeface headFont = Typeface.createFromAsset(getAssets(), "Archer-Light-Pro.otf");
		brandHead.setTypeface(headFont);

		brandList.setOnItemClickListener(this);

		titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// Started last, after userId, the extras and brandList are set, because the task reads the
		// first two and writes an adapter into the third.
		new LoadBrandList().execute();
	}

	public void uploadNow(View v) {
		titleBarHelper.uploadMultiBrandsReceipt();
	}

	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Position indexes the list directly; String.valueOf turns the Integer id 12 into "12",
		// and a missing key would become "null".
		String brand_id = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_BRAND_ID));
		String brand_name = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_BRAND_NAME));
		String brand_logo = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_BRAND_LOGO));
		String super_brand_logo = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_SUPER_BRAND_LOGO));
		String brand_total = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_BRAND_TOTAL));

		System.out.println("Brand id " + brand_id);
		Intent mBrDetailListIntent = null;
		if (isHeader1) {
			mBrDetailListIntent = new Intent(getApplicationContext(), BrandDetailList.class);
		}
		mBrDetailListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mBrDetailListIntent.putExtra("brand_id", brand_id);
		mBrDetailListIntent.putExtra("brand_name", brand_name);
		mBrDetailListIntent.putExtra("cat_name", cat_name);
		// The numeric user id is sent as a string extra.
		mBrDetailListIntent.putExtra("user_id", userId + "");
		mBrDetailListIntent.putExtra("brand_logo", brand_logo);
		mBrDetailListIntent.putExtra("super_brand_logo", super_brand_logo);
		mBrDetailListIntent.putExtra("brand_total", brand_total);
		startActivity(mBrDetailListIntent);
	}

	/**
	 * Background Async Task to load the brand list
	 * */
	public class LoadBrandList extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SearchByBrandList.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user; onPostExecute dismisses it in both of
			// its branches.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all brands of the category or super brand
		 * */
		protected String doInBackground(String... args) {
			String category_id = null;
			String super_brand_id = null;

			UserFunctions uf = new UserFunctions();
			// Super brand id present: category "-2" plus that id are sent. Otherwise cat_id, or
			// "-1" when there is no category. Example: cat_id "5" with no super brand gives
			// getBrands(userId, "5", null).
			if (_super_brand_id == null) {
				if (cat_id != null)
					category_id = cat_id;
				else
					category_id = "-1";
			} else {
				category_id = "-2";
				super_brand_id = _super_brand_id;
			}

			response = uf.getBrands(userId, category_id,super_brand_id);

			if (response != null) {
				try {
					// Success is read before the brand array, so if brand_data is missing the loop
					// is skipped but resultResponse keeps "1" and onPostExecute builds an empty
					// grid.
					resultResponse = response.getString("success");

					// Getting Array of Brands
					JSONArray json = response.getJSONArray(TAG_BRAND_DATA);
					Log.d("RESPONCE", json + "");

					for (int i = 0; i < json.length(); i++) {
						// Storing each json item in variable
						map = new HashMap<String, Object>();
						JSONObject datavalue = json.getJSONObject(i);

						// getInt and getString throw on a missing key, which ends the loop; brands
						// already added stay in the list.
						int bId = datavalue.getInt(TAG_BRAND_ID);
						String bName = datavalue.getString(TAG_BRAND_NAME);
						boolean isCompleted=false;
						try{
							int isCompData = datavalue.getInt(TAG_BRAND_COMPLETED);
							// Any nonzero number, such as 2, marks the brand completed.
							if(isCompData != 0){
								isCompleted = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						String brand_logo = datavalue.getString(TAG_BRAND_LOGO);
						String brand_total = datavalue.getString(TAG_BRAND_TOTAL);
						String super_brand_logo = datavalue.getString(TAG_SUPER_BRAND_LOGO);
						
						System.out.println("Brand name is " + bName);

						map.put(TAG_BRAND_NAME, bName);
						map.put(TAG_BRAND_COMPLETED, isCompleted);
						map.put(TAG_BRAND_ID, bId);
						map.put(TAG_BRAND_TOTAL, brand_total);
						// Logo file names are prefixed with a fixed base URL so the adapter and
						// the detail screen receive full URLs.
						map.put(TAG_BRAND_LOGO, "https://cdn.example/brand_data/" + brand_logo);
						map.put(TAG_SUPER_BRAND_LOGO, "https://cdn.example/brand_data/" + super_brand_logo);
						
						mArrayHashMapNameList.add(map);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The popup is parsed apart from the brand list, so it can still appear when brand
			// parsing failed; a missing popup key leaves isPopup false.
			try{
				if(response !=null){
					
				JSONObject jObj = response.getJSONObject("popup");
				pHeader = jObj.getString("header");
				pMessage = jObj.getString("message");
				isPopup = true;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			
			// Shown before the success check, so the popup appears whether or not brands loaded.
			if(isPopup){
				PopupUtils.createPopup(SearchByBrandList.this,pHeader,pMessage);
			}

			if (resultResponse.equalsIgnoreCase("1")) {
				ArrayList<String> brandLogo = new ArrayList<String>();
				rowItems = new ArrayList<RowItem>();
				for (int i = 0; i < mArrayHashMapNameList.size(); i++) {

					// The completed flag was stored as a Boolean, so toString gives "true" or
					// "false" and parseBoolean restores it.
					RowItem row_item = new RowItem(String.valueOf(mArrayHashMapNameList.get(i).get(TAG_BRAND_NAME)),String.valueOf(mArrayHashMapNameList.get(i).get(TAG_BRAND_TOTAL)),Boolean.parseBoolean((mArrayHashMapNameList.get(i).get(TAG_BRAND_COMPLETED).toString())));
					System.out.println("Brands are " + mArrayHashMapNameList.get(i).get(TAG_BRAND_NAME));

					rowItems.add(row_item);
					brandLogo.add(String.valueOf(mArrayHashMapNameList.get(i).get(TAG_BRAND_LOGO)));
				}

				// rowItems and brandLogo are filled in the same loop, so their index i matches
				// grid position i and list entry i.
				SearchAllCategories adapter = new SearchAllCategories(getApplicationContext(), rowItems, brandLogo);
				brandList.setAdapter(adapter);
				
				try {
					pDialog.dismiss();
					pDialog = null;

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showToast("Sorry, nothing to show right now!!!", true);
				try {
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the sliding menu first, then the help overlay, and only then leaves the
		// screen.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else if (infoScreen != null && infoScreen.getVisibility() == View.VISIBLE) {
			infoScreen.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();

			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	public void mHome(View v) {
		// Closes the menu, then returns to the dashboard with CLEAR_TOP and finishes this screen.
		slidingMenu.toggle();
		Intent settingIntent = new Intent(getApplicationContext(), DashboardActivity.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingIntent);
		finish();
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; isTop pins the toast to top
	 * center.
	 */
	private void showToast(final String message, final boolean isTop) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
				if (isTop)
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	private void showFirstHelp() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The help overlay appears once per install: the flag is saved as soon as it is shown,
		// even if the user leaves without dismissing it.
		boolean check = preferences.getBoolean("product_shown", false);
		if (!check) {
			infoScreen.setVisibility(View.VISIBLE);
			infoScreen.setOnClickListener(infoClickListener);
			savePreferences("product_shown", true);
		}

	}

	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	RelativeLayout infoScreen;

	/**
	 * A tap on a Button (the info button) shows the overlay and makes it respond to taps; a tap on
	 * the overlay itself, which is not a Button, hides it.
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);
			if (view instanceof Button) {
				infoScreen.setVisibility(View.VISIBLE);
				infoScreen.setOnClickListener(infoClickListener);
			} else {
				infoScreen.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Products page start");
		// Paired with the stop log in onStop for each visible period.
		SSEventsManager.logActivityStart(this, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("Products page stop");
		SSEventsManager.logActivityStop(this, this);
	}

}
