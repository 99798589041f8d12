/*
 * Builds, in the constructor, a SlidingMenu whose menu is a plain list of the MENU_ITEMS labels. A
 * tap toggles the menu and then maps the row position to a TitleBarHelper call or, for the profile
 * row, to ViewEditProfile. The receipts, challenges and profile rows first pass isLoginNotSkipped.
 * mProfile is separate: it opens the profile for a result, which the hosting activity receives
 * under PROFILE_UPDATE.
 */
package com.pridedex.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.activity.ViewEditProfile;

/**
 * Builds the side menu of a screen. Its items open the screens through the screen's
 * TitleBarHelper.
 */
public class SlidingMenuHelper {

	/**
	 * The request code of mProfile, which the host activity's onActivityResult receives.
	 */
	private static final int PROFILE_UPDATE = 101;

	/**
	 * The click listener switches on row position, so an item added or moved here must be matched
	 * in onItemClick.
	 */
	private static final String[] MENU_ITEMS = { "Home", "All Brands", "My Receipts",
			"My Challenges", "Leaderboard", "Notifications", "View Cash", "Invite Friends",
			"My Profile", "Settings", "Help", "Take a Tour" };

	private Context _context;
	private Activity _activity;
	private TitleBarHelper _titleBarHelper;
	private SlidingMenu _slidingMenu;

	public SlidingMenuHelper(Context context, Activity activity, TitleBarHelper titleBarHelper) {
		_context = context;
		_activity = activity;
		_titleBarHelper = titleBarHelper;

		ListView menuList = new ListView(_activity);
		menuList.setBackgroundColor(Color.parseColor("#EEEEEE"));
		menuList.setAdapter(new ArrayAdapter<String>(_activity,
				android.R.layout.simple_list_item_1, MENU_ITEMS));
		menuList.setOnItemClickListener(_onItemClickListener);

		_slidingMenu = new SlidingMenu(_activity);
		_slidingMenu.setMenu(menuList);
	}

	public SlidingMenu getSlidingMenu() {
		return _slidingMenu;
	}

	/**
	 * Opens the profile for a result, so the calling screen can go on once it is filled.
	 */
	public void mProfile() {
		Intent profileIntent = new Intent(_context, ViewEditProfile.class);
		// is_from_redeem is set to true here only; the menu's own profile row opens the screen
		// without it and not for a result.
		profileIntent.putExtra("is_from_redeem", true);
		_activity.startActivityForResult(profileIntent, PROFILE_UPDATE);
	}

	private AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Called first on each tap, so the open menu closes before the next screen starts.
			_slidingMenu.toggle();
			// A position with no case does nothing beyond the toggle.
			switch (position) {
			case 0:
				_titleBarHelper.showDashboard();
				break;
			case 1:
				_titleBarHelper.showAllBrands();
				break;
			case 2:
				// isLoginNotSkipped decides with null and the action code, and the screen opens
				// only when it returns true.
				if (_titleBarHelper.isLoginNotSkipped(null, TitleBarHelper.ACTION_RECEIPTS))
					_titleBarHelper.showReceipts();
				break;
			case 3:
				if (_titleBarHelper.isLoginNotSkipped(null, TitleBarHelper.ACTION_CHALLENGES))
					_titleBarHelper.showChallenges();
				break;
			case 4:
				_titleBarHelper.showLeaderboard();
				break;
			case 5:
				_titleBarHelper.showNotifications();
				break;
			case 6:
				_titleBarHelper.showViewCashOld();
				break;
			case 7:
				_titleBarHelper.showInviteFriends();
				break;
			case 8:
				if (_titleBarHelper.isLoginNotSkipped(null, TitleBarHelper.ACTION_PROFILE))
					_activity.startActivity(new Intent(_context, ViewEditProfile.class));
				break;
			case 9:
				_titleBarHelper.showSettings();
				break;
			case 10:
				_titleBarHelper.showHelp();
				break;
			case 11:
				_titleBarHelper.showTakeTour();
				break;
			}
		}
	};
}
