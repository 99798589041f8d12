/*
 * Shows the user's uploaded receipts, fetched from a server in an AsyncTask, in one list split by
 * three tabs: all receipts, pending (status 0) and rejected (status 2). onCreate reads the user id
 * from the local database, wires the title bar and sliding menu, and starts the first fetch.
 * doInBackground fills mArrayHashMapNameList with raw JSON fields off the UI thread, and
 * onPostExecute turns those rows into GridItems, sorts them into the three lists and shows the
 * full list. Tapping a row stores it in the static selectedItem and opens the upload screen for a
 * result. The static selectedItem and receiptsListView let setReceiptBeingUploaded update that row
 * without an activity instance.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.ReceiptsListAdapter;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.GridItem;
import com.pridedex.utilities.SSEventsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceipts extends Activity {

	/**
	 * Holds every fetched receipt; the pending and rejected lists below share the same item
	 * objects, filtered by status. All three are replaced with new lists on each completed fetch.
	 */
	List<GridItem> gridItems;
	List<GridItem> gridItemsPending;
	List<GridItem> gridItemsRejected;

	int userId;
	Cursor cursor;
	DatabaseHandler helper;
	ProgressDialog pDialog;
	/**
	 * Holds the server's auth_user value; "0" means the user was not authenticated and the list is
	 * not shown.
	 */
	private String auth_user = "0";
	/**
	 * Raw rows written by doInBackground and read by onPostExecute; refreshData clears it first,
	 * because the background loop only appends.
	 */
	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onResume does not start a second fetch
	 * while one is running.
	 */
	private boolean isRefreshing = false;
	ProgressDialog progressDialog;
	public static GridItem selectedItem;
	public static ListView receiptsListView;

	/**
	 * These keys name both the JSON fields read from the server and the keys of each row map.
	 */
	public static final String TAG_ID = "id";
	public static final String TAG_BRAND_TITLE = "brand_name";
	public static final String TAG_RECEIPT_ID = "receipt_id";
	public static final String TAG_IMAGE = "receipt_image";
	public static final String TAG_AMOUNT = "cashback_amount_receipt_upload";
	public static final String TAG_BRAND_IMAGE = "brand_image";
	public static final String TAG_RECEIPT_APPROVED = "receipt_approved";

	public static final String TAG_START_DATE = "start_date";
	public static final String TAG_END_DATE = "end_date";

	public static final String TAG_USER_ID = "user_id";

	/**
	 * Holds the server's success value; it is only read from the response when auth_user is not
	 * "0".
	 */
	int resultResponse;

	SlidingMenu slidingMenu;
	FrameLayout slideMenu;
	Button _infoButton;
	private RadioButton tab1, tab2, tab3;
	private RadioGroup tabRG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_receipts_layout);

		_infoButton = (Button)findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		
		helper = new DatabaseHandler(this);
		// The cursor must be moved to its first row before reading; column 3 of that row is read
		// as the user id.
		cursor = helper.getUserID();
		cursor.moveToFirst();
		userId = cursor.getInt(3);
		cursor.close();
		System.out.println("USer Id is " + userId);

		receiptsListView = (ListView) findViewById(R.id.listReceiptsList);
		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), MyReceipts.this, R.id.title_include_layout, userId);

		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), MyReceipts.this,titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// execute runs onPreExecute on this thread before returning, so isRefreshing is already
		// true when the onResume after onCreate checks it, and no second fetch starts.
		new GetAllReceipts().execute();

		tab1 = (RadioButton) findViewById(R.id.tab1);
		tab2 = (RadioButton) findViewById(R.id.tab2);
		tab3 = (RadioButton) findViewById(R.id.tab3);

		tabRG = (RadioGroup) findViewById(R.id.tabsGroup);
		tab1.setChecked(true);
	}

	/**
	 * Picks the list matching the tapped tab by comparing view ids, then shows it in the shared
	 * ListView.
	 */
	public void onTabSelected(View v) {
		List<GridItem> mGridItems = null;

		if (v.getId() == tab1.getId()) {
			mGridItems = gridItems;

		} else if (v.getId() == tab2.getId()) {
			mGridItems = gridItemsPending;

		} else if (v.getId() == tab3.getId()) {
			mGridItems = gridItemsRejected;

		}

		// When the chosen list is empty only a toast is shown, and the ListView keeps the adapter
		// it had before.
		if (mGridItems.size() > 0) {
			ReceiptsListAdapter adapter = new ReceiptsListAdapter(
					getApplicationContext(), mGridItems);

			receiptsListView.setAdapter(adapter);
			receiptsListView.setOnItemClickListener(receiptsClickListener);
		} else {
			showToast("Nothing to show at the moment!!!", true);
		}
	}

	// Opens the upload screen unless the receipt is already uploaded or uploading
	private OnItemClickListener receiptsClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The row is taken from the adapter now set, so the position refers to the list of the
			// tab currently shown.
			selectedItem = ((ReceiptsListAdapter) receiptsListView.getAdapter())
					.getGridItem(position);
			if (!BrandDetailList.getIsUploading(selectedItem.getmId())) {
				if (selectedItem.getmImageID() != null
						&& !selectedItem.getmImageID().equalsIgnoreCase("")) {

					// With an image already set, only status 2, the rejected status, reopens the
					// upload screen; any other status gives the already-uploaded toast. A row with
					// no image always opens it.
					if (selectedItem.getmIsDone() == 2) {
						uploadReceiptNow(selectedItem);
					} else {
						showToast(getString(R.string.receipt_already_uploaded),
								true);
					}
				} else {
					uploadReceiptNow(selectedItem);
				}

			} else {
				showToast("Uploading receipt in progress...", true);
			}

		}

	};

	@Override
	public void onResume() {

		super.onResume();
		if (!isRefreshing) {

			refreshData(false);
		}
	}

	/**
	 * Empties the raw rows and the three lists so the new fetch does not add to old data, then
	 * starts the task again.
	 */
	private void refreshData(boolean forceReload) {

		if (mArrayHashMapNameList != null) {
			mArrayHashMapNameList.clear();
		}

		if (gridItems != null)
			gridItems.clear();

		if (gridItemsPending != null)
			gridItemsPending.clear();
		if (gridItemsRejected != null)
			gridItemsRejected.clear();

		new GetAllReceipts().execute();
	}

	
	public class GetAllReceipts extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isRefreshing = true;

			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(MyReceipts.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.getAllUploadedReceipts(userId,
					helper.getUCode());

			try {

				if (json != null) {

					// A missing key throws JSONException, caught below, which stops the loop and
					// keeps only the rows added so far.
					auth_user = json.getString("auth_user");
					if (!auth_user.equalsIgnoreCase("0")) {
						JSONArray receipts = json.getJSONArray("offer_data");
						resultResponse = json.getInt("success");

						for (int i = 0; i < receipts.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject receipt = receipts.getJSONObject(i);

							String id = receipt.getString(TAG_ID);
							// A receipt without a receipt_id keeps "-1", which onPostExecute
							// parses to the id -1.
							String receipt_id = "-1";
							try {
								receipt_id = receipt.getString(TAG_RECEIPT_ID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String amount = receipt.getString(TAG_AMOUNT);
							String brand_name = receipt.getString(TAG_BRAND_TITLE);
							String brand_image = receipt.getString(TAG_BRAND_IMAGE);
							String receipt_image = receipt.getString(TAG_IMAGE);
							String isDone = receipt.getString(TAG_RECEIPT_APPROVED);

							// Put all elements to HashMap key/value pair
							map.put(TAG_BRAND_TITLE, brand_name);
							map.put(TAG_BRAND_IMAGE, brand_image);
							map.put(TAG_AMOUNT, amount);
							map.put(TAG_ID, id);
							map.put(TAG_RECEIPT_ID, receipt_id);
							map.put(TAG_IMAGE, receipt_image);
							map.put(TAG_RECEIPT_APPROVED, isDone);
							mArrayHashMapNameList.add(map);

						}

					}
				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is not used; the data reaches onPostExecute through the fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			isRefreshing = false;

			gridItems = new ArrayList<GridItem>();
			gridItemsPending = new ArrayList<GridItem>();
			gridItemsRejected = new ArrayList<GridItem>();

			// Rows are shown when the server reported success or sent any rows, and only when
			// authenticated; for example success 0 with two rows still shows both.
			if ((resultResponse == 1 || mArrayHashMapNameList.size() > 0)
					&& !auth_user.equalsIgnoreCase("0")) {

				for (int i = 0; i < mArrayHashMapNameList.size(); i++) {
					// The id, receipt id and status are stored as strings and parsed to ints here,
					// so they must be numeric text.
					int bId = Integer
							.parseInt((String) mArrayHashMapNameList.get(i).get(TAG_ID));
					int receiptId = Integer
							.parseInt((String) mArrayHashMapNameList.get(i)
									.get(TAG_RECEIPT_ID));
					String mTitle = (String) mArrayHashMapNameList.get(i).get(
							TAG_BRAND_TITLE);
					String bImage = (String) mArrayHashMapNameList.get(i).get(
							TAG_BRAND_IMAGE);
					String mAmount = (String) mArrayHashMapNameList.get(i).get(
							TAG_AMOUNT);
					String mImageID = (String) mArrayHashMapNameList.get(i)
							.get(TAG_IMAGE);
					int isDone = Integer.parseInt((String) mArrayHashMapNameList.get(i)
							.get(TAG_RECEIPT_APPROVED));
					

					// A receipt whose upload is still running counts as pending; for example a
					// status 2 from the server becomes 0, so it goes to the pending tab, not the
					// rejected tab.
					if (BrandDetailList.getIsUploading(bId))
						isDone = 0;
					
					GridItem item = new GridItem(bId, bImage, receiptId,
							mTitle, mAmount, mImageID, isDone);

					// Every item goes into the full list; status 1 or any value other than 0 and 2
					// appears only there.
					gridItems.add(item);
					if (isDone == 0) {
						gridItemsPending.add(item);
					} else if (isDone == 2) {
						gridItemsRejected.add(item);
					}

				}

				if (gridItems != null && gridItems.size() > 0) {
					// The all-receipts list is shown, so its tab is the checked one.
					tab1.setChecked(true);
					ReceiptsListAdapter adapter = new ReceiptsListAdapter(
							getApplicationContext(), gridItems);
					receiptsListView.setAdapter(adapter);
					receiptsListView.setOnItemClickListener(receiptsClickListener);
				} else {
					showToast("Nothing to show at the moment!!!", true);
				}

				try {
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// No auth gives the auth error text; otherwise the server reported no success and
				// sent no rows.
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text), true);
				} else {
					showToast("No Pending Uploads", true);
				}
				try {
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Opens the upload screen for the given receipt, passing ids as strings and marking the source
	 * as this screen.
	 */
	private void uploadReceiptNow(GridItem receiptItem) {
		String brand_id = receiptItem.getmId() + "";
		String brand_name = receiptItem.getmTitle();
		String receipt_id = receiptItem.getmReceiptId() + "";
		Intent mUploadReceiptNowIntent = new Intent(getApplicationContext(),
				UploadReceiptTest.class);
		mUploadReceiptNowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mUploadReceiptNowIntent.putExtra("user_id", String.valueOf(userId));
		mUploadReceiptNowIntent.putExtra(SSEventsManager.CONST_UPLOAD_FROM,
				SSEventsManager.CONST_UPLOAD_FROM_MY_RECEIPTS);
		mUploadReceiptNowIntent.putExtra("brand_id", brand_id);
		mUploadReceiptNowIntent.putExtra("brand_name", brand_name);
		mUploadReceiptNowIntent.putExtra("receipt_id",
				receipt_id);
		mUploadReceiptNowIntent.putExtra("image_id", receiptItem.getmImageID());
		// The click listener passes selectedItem itself, so this matches receiptItem's title.
		mUploadReceiptNowIntent.putExtra("offer_name",
				selectedItem.getmTitle());
		mUploadReceiptNowIntent.putExtra("upload_back", "from_step");
		mUploadReceiptNowIntent.putExtra("offer_type", "myreceipts");

		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(mUploadReceiptNowIntent, 2);

	}

	/**
	 * Gives the selected item a non-empty image id, so a later tap on it no longer opens upload
	 * unless its status is 2, and redraws the list. It needs a selected item and an adapter
	 * already set.
	 */
	public static void setReceiptBeingUploaded() {
		selectedItem.setmImageID("2130837923");
		((ReceiptsListAdapter) receiptsListView.getAdapter())
				.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 2 from the launched screen closes this one as well.
		if (resultCode == 2) {
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// sliding menu shown just close it on backpress.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the sliding menu and is consumed; any other key goes to the default
		// handling.
		boolean retVal;
		// check if the key pressed is 'menu'
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// toggle the menu state
			slidingMenu.toggle();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	/**
	 * Closes the menu and returns to the dashboard; CLEAR_TOP removes activities above an existing
	 * dashboard, and finish closes this screen.
	 */
	public void mHome(View view) {
		slidingMenu.toggle();
		Intent dashboardIntent = new Intent(getApplicationContext(),
				DashboardActivity.class);
		dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashboardIntent);
		finish();
	}

	/**
	 * Posts the toast through runOnUiThread so it can be called from any thread; isTop places it
	 * at the top centre.
	 */
	private void showToast(final String text, final boolean isTop) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT);
				if (isTop)
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
				toast.show();

			}
		});

	}
}
