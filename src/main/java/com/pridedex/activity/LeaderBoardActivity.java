/*
 * Shows a leaderboard of user names and cash totals, fetched in the background behind a
 * non-cancelable progress dialog. onCreate sets up the title bar and sliding menu, then starts
 * GetLeaderBoard. Its doInBackground fills the fields auth_user, resultResponse, myAmount, myRank
 * and mArrayHashMapNameList, which onPostExecute reads on the UI thread to build RankItem rows,
 * adding a "You" row when the current user is not listed. When auth_user is "0", a login popup
 * appears; onLoggedIn reruns the fetch for codes -1 and 1 and closes the activity for code 2.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.LeaderBoardAdapter;
import com.pridedex.customobjects.LoginListener;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.RankItem;
import com.pridedex.utilities.SSEventsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends Activity implements LoginListener{
	SlidingMenu slidingMenu;
	LeaderBoardAdapter rankAdapter;
	ListView rankList;
	Button _infoButton;
	RelativeLayout infoScreen;
	
	DatabaseHandler helper;
	
	SharedPreferences mPrefs;
	private TitleBarHelper titleBarHelper;
	
	JSONObject response;
	JSONArray userData;

	TextView myRankText, myCashText, myNameText;
	LinearLayout myRankLayout;

	/**
	 * These keys read the server JSON and also key each row map in mArrayHashMapNameList.
	 */
	String TAG_USER_DATA="user_data", TAG_USER_ID = "user_id",TAG_USER_NAME="user_name", TAG_USER_CASH="total_cash";
	String TAG_CURRENT_USER_DATA="current_user_data", TAG_CURRENT_USER_CASH="current_user_cash", TAG_CURRENT_USER_RANK="current_user_rank";
	/**
	 * Both stay "0" when the response is null or lacks the key, and an auth_user of "0" sends
	 * onPostExecute to its error branch.
	 */
	private String myAmount = "0";
	private String auth_user = "0";
	
	int userId;
	int myRank = 0;

	ProgressDialog pDialog;

	private boolean isMeInList = false;
	private boolean fromNotification = false;

	ArrayList<RankItem> rankItems = new ArrayList<RankItem>();
	/**
	 * Written on the background thread and read in onPostExecute; each run of GetLeaderBoard adds
	 * rows to this list rather than replacing them.
	 */
	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Only "1" counts as success in onPostExecute.
	 */
	private String resultResponse="0";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaderboard_layout);
		rankList = (ListView) findViewById(R.id.rankList);
		
		// A missing extra gives 0, which then matches no listed user id.
		userId = getIntent().getIntExtra("user_id", 0);
		fromNotification  = getIntent().getBooleanExtra("from_notification", false);
		
		_infoButton = (Button)findViewById(R.id.infoButton);
		// infoScreen is never assigned here, which is why onBackPressed checks it for null.
		_infoButton.setVisibility(View.GONE);
		
		helper = new DatabaseHandler(this);
		
		// titleBarHelper must exist before SlidingMenuHelper, which takes it; the resulting menu
		// is then handed back to it.
		titleBarHelper = new TitleBarHelper(getApplicationContext(), LeaderBoardActivity.this, R.id.title_include_layout, userId);

		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), LeaderBoardActivity.this, titleBarHelper);
		
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		
		titleBarHelper.setSlidingMenu(slidingMenu);

		myRankLayout = (LinearLayout) findViewById(R.id.myRankLayout);
		myRankText = (TextView) myRankLayout.findViewById(R.id.rankText);
		myCashText = (TextView) myRankLayout.findViewById(R.id.amountText);
		myNameText = (TextView) myRankLayout.findViewById(R.id.nameText);

		// Started last because onPostExecute uses rankList and myRankLayout, found above.
		new GetLeaderBoard().execute();
	}
	

	public class GetLeaderBoard extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both branches of onPostExecute dismiss this dialog.
			pDialog = new ProgressDialog(LeaderBoardActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			UserFunctions uf = new UserFunctions();
			// The result is passed to onPostExecute through fields; the return value is always
			// null.
			response = 	uf.getLeaderboard(userId,helper.getUCode());

			if(response != null)
			{
				try {
					// Separate try blocks let a missing auth_user or success key keep its default
					// and carry on.
					try {
						auth_user = response.getString("auth_user");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					

					try {
						resultResponse = response.getString("success"); 
					} catch (JSONException e) {
						e.printStackTrace();
					}

					

					if(!auth_user.equalsIgnoreCase("0"))
					{
						resultResponse = response.getString("success"); 
						JSONObject userdata = response.getJSONObject(TAG_USER_DATA);

						// These are parallel arrays indexed by position, with name_array setting
						// the count; a shorter id or cash array throws JSONException, which ends
						// the loop but keeps the rows already added.
						JSONArray name_array = userdata.getJSONArray(TAG_USER_NAME);
						JSONArray amt_array = userdata.getJSONArray(TAG_USER_CASH);
						JSONArray id_array = userdata.getJSONArray(TAG_USER_ID);

						JSONObject currentUserdata = response.getJSONObject(TAG_CURRENT_USER_DATA);
						// Only the first element of each current-user array is used.
						myAmount = currentUserdata.getJSONArray(TAG_CURRENT_USER_CASH).getString(0);
						myRank = currentUserdata.getJSONArray(TAG_CURRENT_USER_RANK).getInt(0);


						for(int i=0; i< name_array.length(); i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							int rank_user_id = id_array.getInt(i);
							String rank_name = name_array.getString(i);
							String rank_amount = amt_array.getString(i);
							System.out.println("Brand name is " + rank_name);
							map.put(TAG_USER_ID,rank_user_id);
							map.put(TAG_USER_NAME,rank_name);
							map.put(TAG_USER_CASH, rank_amount);
							
							mArrayHashMapNameList.add(map);
						}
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

			// Both tests must pass; for example, success "1" with auth_user "0" takes the else
			// branch.
			if(resultResponse.equalsIgnoreCase("1")&& !auth_user.equalsIgnoreCase("0"))
			{
				rankItems = new ArrayList<RankItem>();
				for(int i=0; i<mArrayHashMapNameList.size(); i++)
				{
					// The id was stored as an Integer and is turned back into a string to parse
					// it.
					int rank_user_id = Integer.parseInt(mArrayHashMapNameList.get(i).get(TAG_USER_ID).toString());
					
					String rank_name = mArrayHashMapNameList.get(i).get(TAG_USER_NAME).toString();
					String rank_amount = mArrayHashMapNameList.get(i).get(TAG_USER_CASH).toString();
					RankItem myItem;
					// Once a row matches userId, isMeInList stays true for the rest of the loop.
					if(userId == rank_user_id)
					{
						isMeInList = true;
						myItem = new RankItem(rank_name, rank_amount, isMeInList);
					}
					else
						myItem = new RankItem(rank_name, rank_amount);
					rankItems.add(myItem);
				}

				// the current user is not among the listed ranks, so append them with their own rank
				if(!isMeInList)
				{
					myRankLayout.setVisibility(View.GONE);

					// The user's own row goes last with its server rank, so a rank of 57 follows
					// the top rows.
					RankItem myItem = new RankItem("You", myAmount, true, myRank);

					rankItems.add(myItem);
				}
				else
					myRankLayout.setVisibility(View.GONE);
				
				rankAdapter = new LeaderBoardAdapter(getApplicationContext(), rankItems);
				rankList.setAdapter(rankAdapter);
				
				pDialog.dismiss();
			}
			else
			{	
				// An authentication failure shows both toasts, then the login popup, whose outcome
				// arrives in onLoggedIn.
				if(auth_user.equalsIgnoreCase("0"))
				{
					showToast("Authentication Error");
					titleBarHelper.showLoginPopup(LeaderBoardActivity.this, null);
				}
				
				showToast("Sorry, No records");
				pDialog.dismiss();
			}	
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back closes the menu first, then the info screen, and only then leaves.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			if(infoScreen != null && infoScreen.getVisibility() == View.VISIBLE)
			{
				infoScreen.setVisibility(View.GONE);
			}
			else
			{
				if(fromNotification)
				{
					// Opening from a notification returns to the dashboard, with CLEAR_TOP
					// removing the activities above it.
					Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					finish();
					
					super.onBackPressed();
				}
				else
					super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;
		switch (keyCode) {

		// The menu key is consumed by returning true; other keys go to the default handling.
		case KeyEvent.KEYCODE_MENU:
			slidingMenu.toggle();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		System.out.println("LeaderBoard start");
		// Paired with logActivityStop in onStop.
		SSEventsManager.logActivityStart(this, this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		System.out.println("LeaderBoard stop");
		SSEventsManager.logActivityStop(this, this);
	}

	private void showToast(final String toastText)
	{
		// Posting to the UI thread lets this be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
			}
		});

	}


	@Override
	public void onLoggedIn(int errId) {
		switch(errId)
		{
		// Codes -1 and 1 reload the user id from the database and refetch; code 2 closes the
		// screen; other codes do nothing.
		case -1:
		case 1:
			userId = helper.getJustUserID(); 
			new GetLeaderBoard().execute();
			break;
		case 2:
			finish();
		}
	}
	
}
