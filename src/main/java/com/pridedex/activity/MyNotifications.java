/*
 * Lists the notifications stored in the local database and opens a detail screen for a tapped one.
 * onCreate reads the user id and sets up the title bar and sliding menu. Every onResume, including
 * the first, starts a GetAllNotifications load. That task reads all notification rows into
 * gridItems on a background thread. On the UI thread it then either attaches a
 * NotificationsAdapter with the click listener or clears the list when there are no rows. The
 * listener picks the detail activity from the item's message type and passes the item's fields as
 * intent extras.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.NotificationsAdapter;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.utilities.NoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNotifications extends Activity {

	public static ListView notificationsListView;

	/**
	 * Set to the tapped item on each click. Being static, it outlives this activity instance.
	 */
	public static NoteItem selectedItem;

	public static final String TAG_ID = "id";

	public static final String TAG_USER_ID = "user_id";

	public static final String TAG_BRAND_TITLE = "brand_name";

	public static final String TAG_IMAGE = "receipt_image";

	public static final String TAG_AMOUNT = "cashback_amount_receipt_upload";

	public static final String TAG_START_DATE = "start_date";

	public static final String TAG_BRAND_IMAGE = "brand_image";

	public static final String TAG_END_DATE = "end_date";

	public static final String TAG_RECEIPT_ID = "receipt_id";

	public static final String TAG_RECEIPT_APPROVED = "receipt_approved";

	/**
	 * Replaced by each load's doInBackground and read in that load's onPostExecute.
	 */
	List<NoteItem> gridItems;

	DatabaseHandler helper;
	Cursor cursor;
	// Progress Dialog
	ProgressDialog pDialog;

	ProgressDialog progDailog;

	FrameLayout slideMenu;

	int userId;

	int resultResponse;

	Button _infoButton;

	SlidingMenu slidingMenu;

	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList = new ArrayList<HashMap<String, Object>>();;

	private AdapterView.OnItemClickListener notificationsClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The item is taken from the current adapter by position; a null item shows an error
			// toast instead of opening a screen.
			selectedItem = ((NotificationsAdapter) notificationsListView
					.getAdapter()).getGridItem(position);
			if (selectedItem != null) {
				Log.d(TAG_RECEIPT_APPROVED, selectedItem.getMsgType());
				Intent intent = new Intent(getApplicationContext(),
						GeneralNotification.class);

				// "rejected_approved" messages, compared ignoring case, open
				// ReceiptApprovedNotification; every other type keeps GeneralNotification.
				if (selectedItem.getMsgType().equalsIgnoreCase(
						"rejected_approved")) {
					intent = new Intent(getApplicationContext(),
							ReceiptApprovedNotification.class);
				}
				// Both screens get the same extras: title and header both carry the message title,
				// and the note id is sent as a String.
				intent.putExtra("is_rejected", 2);
				intent.putExtra("note_id", "" + selectedItem.getId());
				intent.putExtra("title", selectedItem.getMsgTitle());
				intent.putExtra("header", selectedItem.getMsgTitle());
				intent.putExtra("message", selectedItem.getMsg());
				startActivity(intent);
			} else {
				showToast("Something went wrong", true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_notifications_layout);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);

		helper = new DatabaseHandler(this);
		// The user id is column 3 of the first row of the user cursor; the cursor is closed right
		// after reading it.
		cursor = helper.getUserID();
		cursor.moveToFirst();
		this.userId = cursor.getInt(3);
		cursor.close();
		System.out.println("USer Id is " + userId);

		notificationsListView = (ListView) findViewById(R.id.listReceiptsList);

		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(),
				this, R.id.title_include_layout, this.userId);
		SlidingMenuHelper menuHelper = new SlidingMenuHelper(
				getApplicationContext(), this, titleBarHelper);
		slidingMenu = menuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so notifications stored in the meantime appear; each
		// run shows its own progress dialog.
		new GetAllNotifications().execute();
	}

	@Override
	public void onBackPressed() {
		if (this.slidingMenu.isMenuShowing()) {
			this.slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandled = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			isHandled = true;

		} else {
			isHandled = super.onKeyDown(keyCode, event);

		}

		return isHandled;
	}

	public void mHome(View view) {
		slidingMenu.toggle();
		Intent dashboardIntent = new Intent(getApplicationContext(),
				com.pridedex.activity.DashboardActivity.class);
		// Clear the activities above the dashboard from the stack
		dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashboardIntent);
		finish();
	}

	private void showToast(final String text, final boolean isTop) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT);
				if (isTop) {
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		});
	}

	public class GetAllNotifications extends AsyncTask<String, String, String> {

		// This load's own dialog, as a later load replaces pDialog.
		private ProgressDialog dialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both fields get the same dialog: pDialog tracks the latest load, while dialog stays
			// with this task for its own dismiss.
			pDialog = dialog = new ProgressDialog(MyNotifications.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Loads the stored notifications from the local database
		 * */
		protected String doInBackground(String... args) {
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			// A separate handler from the activity's helper, opened and closed within this
			// background call.
			Cursor c = db.getAllNotifications();
			gridItems = new ArrayList<NoteItem>();
			if (c.getCount() > 0) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					// Columns 0 to 5 and column 7 feed the NoteItem in that order; column 6 is not
					// read.
					NoteItem item = new NoteItem(c.getInt(0), c.getString(1),
							c.getString(2), c.getString(3), c.getInt(4),
							c.getInt(5), c.getString(7));
					gridItems.add(item);
					c.moveToNext();
				}
			} else {
				// showToast posts to the UI thread, so calling it here on the background thread is
				// allowed.
				showToast("no records", true);
			}
			c.close();
			db.close();

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter and click listener are attached only when rows exist. With none, the
			// list is emptied.
			if (gridItems.size() > 0) {
				NotificationsAdapter adapter = new NotificationsAdapter(
						getApplicationContext(), gridItems);
				notificationsListView.setAdapter(adapter);
				notificationsListView.setOnItemClickListener(notificationsClickListener);
			} else
				notificationsListView.setAdapter(null);
			// Dismisses this task's own dialog, even if a later load has already replaced pDialog.
			dialog.dismiss();
		}
	}

}
