/*
 * Shows one notification's header and HTML message taken from the launching intent, marks that
 * notification as clicked in the local database, and picks the next screen when the user closes
 * it. The stored user id decides whether the title bar, sliding menu and settings link are set up;
 * the is_rejected and note_type extras then choose the route in endActivity. Each resume also
 * clears all notifications the app has shown.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;

public class GeneralNotification extends Activity {

	Button _infoButton;
	DatabaseHandler helper;
	private TextView _noteTitle, _noteText;
	private String _note_type;
	Cursor cursor;
	int userId;
	private TextView manageNotificationsTxt;
	private TitleBarHelper titleBarHelper;
	SlidingMenu slidingMenu;
	private int isRejected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_notification_activity);
		
		// Setting the notification status as clicked.
		try {
			// A missing or non-numeric note_id throws inside this try, so the notification is just
			// not marked and the screen still opens.
			int note_id = Integer.parseInt(getIntent().getStringExtra("note_id"));
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			db.updateNotification(note_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);

		_noteTitle = (TextView) findViewById(R.id.noteTitle);
		_noteText = (TextView) findViewById(R.id.noteText);
		
		_note_type = getIntent().getStringExtra("note_type");
		
		getIntent().getStringExtra("title");
		String header = getIntent().getStringExtra("header");
		String message = getIntent().getStringExtra("message");
		if (header != null)
			_noteTitle.setText(header);
		if (message != null) {
			// Renders the message as HTML and makes its links tappable.
			_noteText.setText(Html.fromHtml(message));
			_noteText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		helper = new DatabaseHandler(this);
		cursor = helper.getUserID();

		// The user id comes from column 3 of the first row; with no row it is 0, which the rest of
		// the class treats as no user.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			userId = cursor.getInt(3);
		} else {
			userId = 0;
		}
		cursor.close();
		
		try {
			// Missing extras make this throw and leave -1; extras without the key yield 0.
			isRejected = getIntent().getExtras().getInt("is_rejected");
		} catch (Exception e) {
			e.printStackTrace();
		}

		manageNotificationsTxt = (TextView) findViewById(R.id.manageNotificationsTxt);
		// titleBarHelper and slidingMenu are created only here, so each later use of them sits
		// behind a userId != 0 check.
		if(userId != 0){
			titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
			SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
			slidingMenu = slidingMenuHelper.getSlidingMenu();
			titleBarHelper.setSlidingMenu(slidingMenu);
			manageNotificationsTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSettings();
				}
			});
		}else{
			manageNotificationsTxt.setVisibility(View.GONE);
		}
	}

	public void onSettings() {
		Intent settingIntent = new Intent(this, Setting.class);
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingIntent);
	}

	public void onFinish(View view) {
		endActivity();
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}
	
	private void endActivity(){
		Intent intent = null;
		// Value 1 sets the rejected-receipt flag and reopens BrandDetailList for the brand_id
		// extra; setFlags then replaces the earlier added flag with single-top, new-task and
		// clear-top.
		if (isRejected == 1){
			saveActivityDoneCount();
			
			intent = new Intent(getApplicationContext(),
					BrandDetailList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from_notification", true);
			intent.putExtra("brand_id", getIntent().getStringExtra("brand_id"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			// Value 2 only closes the screen; any other value routes by note_type for a known
			// user, or restarts at SplashActivity otherwise.
			if(isRejected != 2){
				if (userId != 0) {
					int note_type = 0;
					try {
						// A missing or non-numeric note_type stays 0, which opens the dashboard;
						// values outside 0 to 7 open nothing before the screen closes.
						note_type = Integer.parseInt(_note_type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (note_type) {
					case 0:
						titleBarHelper.showDashboard();
						break;
					case 1:
						titleBarHelper.showInviteFriends();
						break;
					case 2:
						titleBarHelper.showAllBrands();
						break;
					case 3:
						titleBarHelper.showCategory(getIntent().getStringExtra("cat_id"));
						break;
					case 4:
						titleBarHelper.showBrand(getIntent().getStringExtra("brand_id"));
						break;
					case 5:
						titleBarHelper.showLeaderboard();
						break;
					case 6:
						titleBarHelper.showViewCashOld();
						break;
					case 7:
						titleBarHelper.showReceipts();
						break;
					}
				}else{
					intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}	
		}
		// Every path ends by closing this screen, after starting the chosen intent if one was
		// built.
		if(intent != null){
			startActivity(intent);
		}
		finish();
	}

	private void saveActivityDoneCount() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("was_receipt_rejected", true);
		// commit writes the flag synchronously, before the next screen is started.
		editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume;
		// The userId check keeps the menu key away from the sliding menu when none was built.
		if (userId != 0 && keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Clearing all the notifications.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every resume, so all of the app's notifications are removed whenever this screen
		// comes to the front.
		nMgr.cancelAll();
	}
}
