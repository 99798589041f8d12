/*
 * Shows the result screen for a receipt notification. A second after opening it plays a chime,
 * then marks the notification as read in the local database and fills the header and HTML message
 * from intent extras. Leaving through the back key or onFinish routes by is_rejected: 1 opens the
 * brand's detail list, 2 only closes, and any other value opens the dashboard. Both share buttons
 * show a blocking dialog and request an invite link. onTaskCompleted stores that link, closes the
 * dialog and opens either the Facebook share screen or a plain-text send intent, depending on
 * which button started the request.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import com.pridedex.utilities.CommonUtilities;

public class ReceiptApprovedNotification extends Activity implements CommonUtilities.OnInviteLinkReceived {
	/**
	 * onCreate appends the stored share id to this base link. onTaskCompleted later replaces the
	 * whole value with the fetched link.
	 */
	private String playStoreLink = "https://play.google.com/store/apps/details?id=com.pridedex.activity&referrer=utm_source%3D";
	TextView _noteTitle, _noteText;
	Button _infoButton;
	SlidingMenu slidingMenu;
	/**
	 * Stays -1 only if reading the extras throws. endActivity treats -1 like any value other than
	 * 1 or 2 and opens the dashboard.
	 */
	private int isRejected = -1;
	private int productId = -1;
	private int brandId = -1;
	private String brandName;
	private String superBrandLogo;
	private String brandLogo;
	private long SOUND_DELAY = 1000; // one second
	DatabaseHandler helper;
	Cursor cursor;
	int userId;
	private String share_id;
	private boolean isFBShare = false;
	private ProgressDialog gettingLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.receipt_approved_notification_activity);
		// The chime waits SOUND_DELAY milliseconds, and each player releases itself when playback
		// completes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				MediaPlayer mp = MediaPlayer.create(ReceiptApprovedNotification.this, R.raw.ching);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		}, SOUND_DELAY);
		try {
			// A missing or non-numeric note_id is caught below, and the notification is then left
			// unmarked.
			int note_id = Integer.parseInt( getIntent().getStringExtra("note_id"));
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());		
			db.updateNotification(note_id);		
		} catch (Exception e) {
			e.printStackTrace();
		}		

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		_noteTitle = (TextView) (findViewById(R.id.noteTitle));
		_noteText = (TextView) (findViewById(R.id.noteText));

		String title = getIntent().getStringExtra("title");
		String header = getIntent().getStringExtra("header");
		String note = getIntent().getStringExtra("message");

		if (header != null) {
			_noteTitle.setText(header);
		}

		if (note != null) {
			_noteText.setText(Html.fromHtml(note));
			// LinkMovementMethod makes the links in the rendered HTML clickable.
			_noteText.setMovementMethod(LinkMovementMethod.getInstance());
			
		}
		helper = new DatabaseHandler(this);
		cursor = helper.getUserID();

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			// Column 3 of the first row holds the user id and column 5 holds the share id. With no
			// row, userId is 0 and the link keeps ending in "utm_source%3D".
			userId = cursor.getInt(3);
			share_id = cursor.getString(5);
			playStoreLink = playStoreLink + share_id;
		} else {
			userId = 0;
		}
		cursor.close();
		
		try {
			// All three reads share one try block. If brand_id fails to parse, brandName is never
			// read and stays null, while isRejected keeps the value already read.
			isRejected = getIntent().getExtras().getInt("is_rejected");
			brandId = Integer.parseInt(getIntent().getExtras()
					.getString("brand_id"));
			brandName = getIntent().getExtras().getString("brand_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TitleBarHelper titleBarHelper = new TitleBarHelper(
				getApplicationContext(), this, R.id.title_include_layout,
				userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(
				getApplicationContext(), this,titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
	}

	public void onFinish(View view) {
		endActivity();
	}
	@Override
	public void onBackPressed() {
		endActivity();
	}
	private void endActivity() {
		if (isRejected == 1) {
			Intent brandIntent = new Intent(getApplicationContext(),
					BrandDetailList.class);
			brandIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			brandIntent.putExtra("from_notification", true);
			brandIntent.putExtra("brand_id", "" + brandId);
			brandIntent.putExtra("brand_name", brandName);
			brandIntent.putExtra("brand_logo", brandLogo);
			brandIntent.putExtra("super_brand_logo", superBrandLogo);
			// setFlags replaces the flag added above, so the final flags are CLEAR_TOP, SINGLE_TOP
			// and NEW_TASK.
			brandIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(brandIntent);
		} else if (isRejected != 2) {
			Intent dashboard = new Intent(getApplicationContext(),
					DashboardActivity.class);
			dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboard);
		}
		finish();
	}

	public void onTellFriends(View view) {
		isFBShare = false;getLink();
	}

	public void onShareFB(View view) {
		isFBShare = true;getLink();
	}
	/**
	 * The dialog cannot be cancelled, so it stays up until onTaskCompleted dismisses it. helper
	 * must already exist, which onCreate ensures.
	 */
	private void getLink() {
		gettingLink = new ProgressDialog(this);
		gettingLink.setTitle("Please wait");
		gettingLink.setCancelable(false);
		gettingLink.show();
		CommonUtilities.getInviteLink(getApplicationContext(),helper.getShareId(),this);
	}
	public void tellFriendsWithLink() {

		// brandName is filled into the message string and is null if the brand extras failed to
		// read.
		String linktext = getString(R.string.invite_friend_message2, brandName);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, linktext + "\n" + playStoreLink);
		sendIntent.setType("text/plain");

		// Request code 0 marks this plain-text share; the Facebook share below uses 1.
		startActivityForResult(sendIntent, 0);
	}

	public void shareFBWithLink() {
		Intent intent = new Intent(getApplicationContext(),
				ShareLinkMyFBActivityNew.class);
		// The Facebook share always uses a fixed name and an empty logo and description, whatever
		// brand the notice was about.
		intent.putExtra("brand_name", "PrideDex");
		intent.putExtra("brand_logo", "");
		intent.putExtra("link_name", playStoreLink);
		intent.putExtra("link_description", "");
		startActivityForResult(intent, 1);
	}

	public void onDashboard(View view) {

		Intent dashboard = new Intent(getApplicationContext(),
				DashboardActivity.class);
		dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashboard);
		finish();
	}

	public void onUploadMore(View view) {

		Intent uploadIntent = new Intent(getApplicationContext(),
				BrandSelectActivity.class);
		// Opens brand selection with menu set to 1 and does not finish this screen, unlike
		// onDashboard.
		uploadIntent.putExtra("menu", 1);
		uploadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(uploadIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key opens or closes the sliding menu
			slidingMenu.toggle();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onTaskCompleted(String link) {
		// The fetched link fully replaces playStoreLink, including the share id appended in
		// onCreate.
		playStoreLink = link;
		gettingLink.dismiss();
		// isFBShare was set by the button that started this request, so it picks the matching
		// share path.
		if(isFBShare)shareFBWithLink();
		else
		tellFriendsWithLink();
	}
}
