/*
 * Shows the signed-in user's challenges in a list, and a tap on a row opens a dialog with that
 * challenge's details. onCreate reads the user id from the local DatabaseHandler, attaches a
 * ChallengesListAdapter over an empty list, builds the title bar and sliding menu, and starts a
 * GetChallenges load. GetChallenges fetches JSON through UserFunctions on a background thread and
 * rebuilds chAll. Back on the UI thread, it either hands those rows to the adapter or shows a
 * toast. The isRefreshing flag is set in onPreExecute and cleared in onPostExecute, so onResume
 * starts no second load while one is running.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.ChallengesListAdapter;
import com.pridedex.adapter.ReceiptsListAdapter;
import com.pridedex.customobjects.ChallengeItem;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.GridItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChallenges extends Activity {

	/**
	 * Static, so the static setReceiptBeingUploaded can reach it; it holds the list view of the
	 * most recently created instance.
	 */
	public static ListView challengesView;

	public static GridItem selectedItem;

	public static final String TAG_ID = "id";

	public static final String TAG_USER_ID = "user_id";

	public static final String TAG_TITLE = "name";

	public static final String TAG_DESC = "desc";
	
	/**
	 * The keys from here down name the fields doInBackground reads from each challenge object;
	 * reward, instance and instance_done arrive as strings and are parsed to int.
	 */
	public static final String TAG_IMAGE = "image";

	public static final String TAG_AMOUNT = "reward";

	public static final String TAG_START_DATE = "start_date";

	public static final String TAG_END_DATE = "end_date";

	public static final String TAG_TARGET = "instance";

	public static final String TAG_USER_VALUE = "instance_done";

	private ChallengesListAdapter listAdapter;

	/**
	 * Rows from the latest load. Each doInBackground replaces it with a new list, so the adapter
	 * keeps its earlier list until onPostExecute calls setItems.
	 */
	private ArrayList<ChallengeItem> chAll;

	private ArrayList<ChallengeItem> chActive;

	private ArrayList<ChallengeItem> chComp;

	private DatabaseHandler helper;

	// Progress Dialog
	private ProgressDialog pDialog;

	FrameLayout slideMenu;

	/**
	 * Read once from the local database; passed to the title bar and to the server request.
	 */
	int userId;

	/**
	 * The "success" value of the last authenticated response. It starts at 0 and is not reset
	 * between loads, so onPostExecute can see a value left by an earlier load.
	 */
	int resultResponse;

	Button _infoButton;

	/**
	 * Starts as "0", the unauthenticated marker, and is only overwritten when the server returns
	 * JSON. A load that gets no JSON keeps the previous value, so a first such load reports an
	 * authentication error.
	 */
	private String auth_user = "0";
	
	private boolean isRefreshing = false;

	SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_challenges_layout);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);

		// Kept as a field because doInBackground also reads the user code from it.
		helper = new DatabaseHandler(this);
		this.userId = helper.getJustUserID();

		challengesView = (ListView) findViewById(R.id.listReceiptsList);
		challengesView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row shown, from the adapter: a reload that fails or brings nothing
						// replaces chAll but leaves the shown rows in place.
						ChallengeItem chItem = (ChallengeItem) parent.getItemAtPosition(position);
						String desc = chItem.getDescription();
						// Target reached: append the completion message
						int remaining = chItem.getTarget() - chItem.getUserValue();
						// With target 5 and 5 done, remaining is 0. Overshooting (7 done) gives -2,
						// which still counts as complete.
						if (remaining <= 0) {
							desc += "\n\n" + "Congratulations on completing this challenge! You'll receive your bonus when the challenge ends.";
						}
						showChallengeInfo(chItem.getTitle(), desc);
					}
				});

		this.chAll = new ArrayList<ChallengeItem>();

		listAdapter = new ChallengesListAdapter(getApplicationContext(),
				this.chAll);
		challengesView.setAdapter(listAdapter);

		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(),
				this, R.id.title_include_layout, this.userId);
		SlidingMenuHelper menuHelper = new SlidingMenuHelper(
				getApplicationContext(), this, titleBarHelper);
		slidingMenu = menuHelper.getSlidingMenu();
		
		titleBarHelper.setSlidingMenu(slidingMenu);
		
		// execute() runs onPreExecute synchronously here, so isRefreshing is already true when
		// onResume follows onCreate, and that first onResume starts no second load.
		new GetChallenges().execute();
	}

	/**
	 * Reuses the scarcity_dialog layout: its Cancel button is relabelled OK and only dismisses the
	 * dialog, while its OK button is hidden.
	 */
	private void showChallengeInfo(String titleStr, String descStr){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scarcity_dialog);
		dialog.setTitle(null);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		TextView desc = (TextView)dialog.findViewById(R.id.desc);
		desc.setText(descStr);
		title.setText(titleStr);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setText("OK");
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOk.setVisibility(View.GONE);
		dialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isRefreshing) {
			refreshData(false);
		}
	}

	/**
	 * The force flag has no effect; each call starts a new GetChallenges.
	 */
	private void refreshData(boolean force) {
		new GetChallenges().execute();
	}

	public static void setReceiptBeingUploaded() {
		selectedItem.setmImageID("2130837923");
		((ReceiptsListAdapter) challengesView.getAdapter())
				.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 from an activity started for result closes this screen as well.
		if (resultCode == 2) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu and only leaves the screen when the menu is
		// already closed.
		if (this.slidingMenu.isMenuShowing()) {
			this.slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandled = false;

		// The hardware menu key toggles the sliding menu and is reported as handled; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			isHandled = true;

		} else {
			isHandled = super.onKeyDown(keyCode, event);

		}

		return isHandled;
	}

	/**
	 * Toggles the sliding menu, opens the dashboard, and finishes this screen so it does not stay
	 * under the dashboard.
	 */
	public void mHome(View view) {
		slidingMenu.toggle();
		Intent settingIntent = new Intent(getApplicationContext(),
				com.pridedex.activity.DashboardActivity.class);
		// Clear the activities above the dashboard from the stack
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingIntent);
		finish();
	}

	private void showToast(final String text, final boolean isTop) {
		// Posting to the UI thread lets this method be called from a background thread too.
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

	public class GetChallenges extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRefreshing = true;
			pDialog = new ProgressDialog(MyChallenges.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Fetches the user's challenges from the server
		 * */
		protected String doInBackground(String... args) {
			// A fresh list for every load. onPostExecute hands it to the adapter when it holds
			// rows.
			chAll = new ArrayList<ChallengeItem>();
			UserFunctions userFunction = new UserFunctions();
			// Blocking network call on the background thread. A null result leaves chAll empty and
			// leaves auth_user and resultResponse unchanged.
			JSONObject json = userFunction.getChallenges(userId,helper.getUCode());
			try {
				if (json != null) {
					// "0" means the user could not be authenticated
					auth_user = json.getString("auth_user");
					if (!auth_user.equalsIgnoreCase("0")) {
						JSONArray jArray = json.getJSONArray("challenges");
						resultResponse = json.getInt("success");
						// looping through all challenges
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject c = jArray.getJSONObject(i);

							String imageID = c.getString(TAG_IMAGE);
							// The item id is the position in the response array (0, 1, 2, …), not
							// an id sent by the server.
							int id = i;
							String mTitle = c.getString(TAG_TITLE);
							String desc = c.getString(TAG_DESC);
							int reward = Integer.parseInt(c.getString(TAG_AMOUNT));
							String startDate = c.getString(TAG_START_DATE);
							String endDate = c.getString(TAG_END_DATE);
							int target = Integer.parseInt(c.getString(TAG_TARGET));
							int userValue = Integer.parseInt(c.getString(TAG_USER_VALUE));
							
							ChallengeItem cItem = new ChallengeItem(id, mTitle, desc, reward, startDate,
									endDate, target, userValue, imageID);
							chAll.add(cItem);
						}
					}
				}
			} catch (JSONException e) {
				// A malformed response ends the loop early; the rows parsed before the error stay
				// in chAll.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isRefreshing = false;
			chActive = new ArrayList<ChallengeItem>();
			chComp = new ArrayList<ChallengeItem>();
			// An auth_user of "0" always lands here; otherwise only a response with success not 1
			// and no rows does. Example: success 1 with an empty array skips this branch and
			// reaches the "Nothing to show" toast below, while success 0 with two rows goes to the
			// else branch and shows both.
			if ((resultResponse != 1 && chAll.size() <= 0)
					|| auth_user.equalsIgnoreCase("0")) {
				// no challenges available or authentication failed
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text), true);
				} else {
					showToast("No Challenges to show!!!", true);
				}
				try {
					// pDialog is dismissed and cleared inside try, so an error while dismissing is
					// only logged and does not stop onPostExecute.
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				if (chAll.size() > 0) {
					// Only a load with rows replaces the adapter's data; the other branches leave
					// the earlier rows on screen.
					listAdapter.setItems(chAll);
					challengesView.invalidate();
				} else {
					showToast("Nothing to show at the moment!!!", true);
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
}
