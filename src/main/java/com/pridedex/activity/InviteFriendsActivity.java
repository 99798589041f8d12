/*
 * Lets the user share an invite. onCreate shows a progress dialog that cannot be cancelled and
 * asks CommonUtilities for the invite link for the stored share id. The OnInviteLinkReceived
 * callback, onTaskCompleted, closes that dialog and shows the link. mInvitingFriend logs an invite
 * event, then sends the editable message and the link through an ACTION_SEND intent. Back closes
 * an open sliding menu, the menu key toggles it, and the lifecycle hooks report to SSEventsManager
 * and AppEventsLogger.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.utilities.CommonUtilities;
import com.pridedex.utilities.SSEventsManager;

public class InviteFriendsActivity extends Activity implements
		CommonUtilities.OnInviteLinkReceived
{
	
	private DatabaseHandler helper ;
	private int userId ;
	private SlidingMenu slidingMenu;
	private TextView linkText;
	private EditText referralText;
	private Button _infoButton;
	private ProgressDialog gettingLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_friends);
		
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);

		helper = new DatabaseHandler(this);
		// Unlike the help screens, this gets the id directly from the database handler instead of
		// reading a cursor column.
		userId = helper.getJustUserID();
		
		linkText = (TextView) findViewById(R.id.referalLinkEditText);
		referralText = (EditText) findViewById(R.id.referalText);
		referralText.setText(getString(R.string.invite_friend_message));
		
		gettingLink = new ProgressDialog(this);
		gettingLink.setTitle("Please wait");
		// Because it cannot be cancelled, the dialog stays until onTaskCompleted dismisses it.
		gettingLink.setCancelable(false);
		gettingLink.show();
		
		// The request starts before the title bar is built; the callback only touches gettingLink
		// and linkText, and both are already assigned at this point.
		CommonUtilities.getInviteLink(getApplicationContext(),helper.getShareId(), this);
		
		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout,userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
		
	}

	public void onBackPressed() 
	{
		// Back first closes an open menu; the activity only handles back normally when the menu is
		// hidden.
		if(slidingMenu.isMenuShowing())
		{
			slidingMenu.toggle();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			slidingMenu.toggle();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void mHome(View view)
	 {
		// The menu is closed, the dashboard is brought forward with CLEAR_TOP, and this activity
		// finishes so it does not stay on the back stack.
		slidingMenu.toggle();
		Intent homeIntent = new Intent(getApplicationContext(), DashboardActivity.class);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		finish();
	 }

	public void mInvitingFriend(View view) 
	{
		
		// The StringBuilder turns the int id into text, so a userId of 42 is logged as "42".
		SSEventsManager.logEventInvite(this, SSEventsManager.CONST_INVITE_INVITER, new StringBuilder().append(userId).toString());

		// The link is read from the view, so before the callback arrives this is whatever text the
		// layout placed there.
		String link = linkText.getText().toString();
		String message = referralText.getText().toString();
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// A message M and a link L are sent as the single text "M\nL".
		sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder().append(message).append("\n").append(link).toString());
		sendIntent.setType("text/plain");
		// Request code 0 is used; onActivityResult below only prints the codes it gets back.
		startActivityForResult(sendIntent, 0);
		
	}

	@Override
	public void onTaskCompleted(String link)
	{
		gettingLink.dismiss();
		// The dialog is dismissed before the link is shown, so the screen becomes usable as soon
		// as the link arrives.
		linkText.setText(link);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Result code is " + resultCode);
		System.out.println("Request code is " + requestCode);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		SSEventsManager.logActivityStart(this,this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		SSEventsManager.logActivityStop(this, this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Resume and pause are paired, so the Facebook logger tracks the time this activity spends
		// in the foreground.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
