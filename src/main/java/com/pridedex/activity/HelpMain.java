/*
 * Shows the help hub screen: two HTML link texts, buttons for a tour, FAQs and a feedback
 * conversation, and the shared title bar with its sliding menu. onCreate reads the user id from
 * the local database first, because the title bar helper is built with it, and then hands the
 * sliding menu back to that title bar. One click listener routes each button to a private action.
 * The FAQ and feedback actions open Helpshift screens, and the menu key toggles the sliding menu
 * built in onCreate.
 */
package com.pridedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;

public class HelpMain extends Activity 
{
	Button takeTourBtn;
	Button faqBtn;
	Button feedbackBtn;
	Button _infoButton;
	DatabaseHandler helper ;
	Cursor cursor ;
	SlidingMenu slidingMenu;
	int userId ;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_main);
    	
		TextView privacy_link = (TextView) findViewById(R.id.privacy_link);
		TextView terms_link = (TextView) findViewById(R.id.terms_link);
		String linkTxt = getResources().getString(R.string.privacy_policy_link);
		privacy_link.setText(Html.fromHtml(linkTxt));
		// LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps; without it
		// the links would render but do nothing.
		privacy_link.setMovementMethod(LinkMovementMethod.getInstance());
		
		linkTxt = getResources().getString(R.string.privacy_terms_link);
		terms_link.setText(Html.fromHtml(linkTxt));
		terms_link.setMovementMethod(LinkMovementMethod.getInstance());
		
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
    	// Get registered user's Id
		helper = new DatabaseHandler(this);	
		cursor = helper.getUserID();
		if (cursor.getCount() > 0) 
		{
		    cursor.moveToFirst();
		    // Column index 3 of the first row is read as the user id; an empty result leaves
		    // userId at 0, and the title bar gets that value.
		    userId = cursor.getInt(3);   
		}
		else
		{
			userId = 0;
		}
		cursor.close();
		
		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		// The title bar and the sliding menu refer to each other, so the menu is created from the
		// title bar helper and then set back on it.
		titleBarHelper.setSlidingMenu(slidingMenu);
		
		takeTourBtn = (Button) findViewById(R.id.btnTour);
		faqBtn = (Button) findViewById(R.id.btnFAQ);
		feedbackBtn = (Button) findViewById(R.id.btnFeedback);
		
		takeTourBtn.setOnClickListener(_onClickListener);
		faqBtn.setOnClickListener(_onClickListener);
		feedbackBtn.setOnClickListener(_onClickListener);
	}

	/**
	 * This field is initialized before onCreate runs, but the button fields it reads are only used
	 * at click time, after onCreate has assigned them.
	 */
	private View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// Each check is separate, so a click runs the action of every button whose id matches
			// the view's id.
			if(v.getId() == takeTourBtn.getId())
				mTakeTour();
			if(v.getId() == faqBtn.getId())
				mFAQ();
			if(v.getId() == feedbackBtn.getId())
				mFeedback();
		}

	};

	private void mFAQ()
	{
		try 
		{
			// Any exception from Helpshift is printed and dropped, so the user stays on this
			// screen.
			Helpshift.showFAQs(HelpMain.this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void mTakeTour() {
		Intent intent=new Intent(getApplicationContext(), TourSlidingActivity.class);
        // CLEAR_TOP reuses an existing tour activity in the task and closes the activities above
        // it; the false extra marks that the tour was not opened from the first screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_first_screen", false);
        startActivity(intent);
	}


	private void mFeedback()
	{
		Helpshift.showConversation(HelpMain.this);
		String regId = GCMHelper.getRegistrationId(HelpMain.this);
		// The GCM registration id is passed to Helpshift after the conversation screen has been
		// requested.
		Helpshift.registerDeviceToken(HelpMain.this, regId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_MENU ){
			 // Returning true consumes the menu key, so the default handling does not run.
			 slidingMenu.toggle();
		     return true;
		 }

		return super.onKeyDown(keyCode, event);
	}

}
