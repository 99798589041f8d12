/*
 * Exercises the dashboard's title-bar controls end to end: the sliding side menu, the more popup,
 * the piggy button, the login popup shown to users who skipped login, and the feedback and invite
 * prompts. Tests start from a logged-in or skipped user, launch DashboardActivity, click views or
 * call menu listeners directly, and then read the next started intent, the showing dialog, toasts,
 * shared preferences, the local user database and the test backend's records. Location permissions
 * are granted before each test so the dashboard asks for nothing first.
 */
package com.pridedex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.AppTestBase;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.HelpMain;
import com.pridedex.activity.InviteFriendsActivity;
import com.pridedex.activity.LeaderBoardActivity;
import com.pridedex.activity.MyChallenges;
import com.pridedex.activity.MyNotifications;
import com.pridedex.activity.MyReceipts;
import com.pridedex.activity.R;
import com.pridedex.activity.RedeemMain;
import com.pridedex.activity.SearchByBrandList;
import com.pridedex.activity.Setting;
import com.pridedex.activity.SplashActivity;
import com.pridedex.activity.TourSlidingActivity;
import com.pridedex.activity.ViewEditProfile;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PrefsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class TitleBarHelperTest extends AppTestBase {

	/** Location granted, so the dashboard asks for nothing first. */
	@Before
	public void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Idles first so a start posted by a click is recorded; getNextStartedActivity also takes the
	 * intent off the queue, so each call sees only starts not yet read, and null when there are
	 * none.
	 */
	private static Intent started(Activity screen) {
		idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertStarts(Activity screen, Class<?> expected) {
		Intent intent = started(screen);
		// Comparing against null when nothing started makes a missing start fail as an assertion
		// naming the expected class rather than as a NullPointerException.
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** A user who skipped login (registered with a made-up number), as LoginActivity.skipLogin leaves one. */
	private static int skippedUser() throws Exception {
		// The nanosecond clock gives a number that serves as both the mobile number and the email
		// prefix for this user.
		String made = String.valueOf(System.nanoTime());
		JSONObject reply = new UserFunctions().skipRegisterUser("first name", "last name", made, made + "@mail.com",
				"pass", 0, "", "", -1, -1, "", "", "", "", "", "0");
		// Leaves the same local state a skipped login does: a login row built from the backend's
		// reply plus the login_skipped flag.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(made, reply.getString("user_id"),
				reply.getString("share_id"), reply.getString("u_code"));
		prefs().edit().putBoolean("login_skipped", true).commit();
		return reply.getInt("user_id");
	}

	/** Types a number into the open login popup and taps OK. */
	private static void enterNumber(String number) {
		((EditText) dialog().findViewById(R.id.editText1)).setText(number);
		// OK submits the typed number; the tests read the toasts it raises to see whether the
		// number was accepted.
		click(dialog(), R.id.dialogButtonOK);
	}

	@Test
	public void sideMenuTogglesOpensItsScreensAndBackClosesItFirst() {
		logIn("9811200001", 0);
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		SlidingMenu menu = sideMenu(dashboard);
		// Tapping the title-bar icon opens the menu, and the first back press only closes it, so
		// the dashboard keeps running.
		dashboard.findViewById(R.id.sideMenuImage).performClick();
		assertTrue(menu.isMenuShowing());
		dashboard.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(dashboard.isFinishing());

		// The order must match the side menu's item positions: position i is expected to start
		// screens[i], with position 0 starting the dashboard itself.
		Class<?>[] screens = { DashboardActivity.class, SearchByBrandList.class, MyReceipts.class, MyChallenges.class,
				LeaderBoardActivity.class, MyNotifications.class, RedeemMain.class, InviteFriendsActivity.class,
				ViewEditProfile.class, Setting.class, HelpMain.class, TourSlidingActivity.class };
		ListView items = (ListView) menu.getChildAt(0);
		for (int i = 0; i < screens.length; i++) {
			dashboard.findViewById(R.id.sideMenuImage).performClick();
			// The menu is reopened before each tap, and each tap closes it again before its screen
			// starts.
			items.performItemClick(null, i, i);
			assertFalse(menu.isMenuShowing());
			assertStarts(dashboard, screens[i]);
		}
	}

	@Test
	public void moreMenuAndPiggyOpenTheirScreens() {
		int userId = logIn("9811200002", 0);
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		dashboard.findViewById(R.id.menu_more).performClick();
		PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(more).isShowing());
		PopupMenu.OnMenuItemClickListener listener = shadowOf(more).getOnMenuItemClickListener();
		// Indexes match the more menu's items; the two nulls mark items that start no screen
		// class, checked by the branches below: index 2 opens the store, index 3 shows the
		// feedback dialog.
		Class<?>[] screens = { HelpMain.class, Setting.class, null, null, MyNotifications.class, MyChallenges.class };
		for (int i = 0; i < screens.length; i++) {
			listener.onMenuItemClick(more.getMenu().getItem(i));
			Intent intent = started(dashboard);
			if (i == 2) {
				// rate: the store, and the rate prompt is not shown again
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertTrue(prefs().getBoolean(DashboardActivity.DONT_SHOW_RATE, false));
			} else if (i == 3) {
				assertEquals(null, intent);
				// Index 3 starts nothing but shows the feedback dialog with its Confused button
				// visible; it is dismissed so the loop continues with no dialog open.
				assertTrue(dialog().isShowing());
				assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialogButtonConfused).getVisibility());
				dialog().dismiss();
			} else {
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			}
		}

		dashboard.findViewById(R.id.menu_pigy).performClick();
		Intent redeem = started(dashboard);
		assertEquals(RedeemMain.class.getName(), redeem.getComponent().getClassName());
		// The payback id is 7000 followed by the user id zero-padded to twelve digits; user id 5
		// gives 7000000000000005.
		assertEquals(String.format("7000%012d", userId), redeem.getStringExtra("payback_id"));
	}

	@Test
	public void skippedUserLogsInFromThePopupAndTheInviteGoesOn() throws Exception {
		int userId = skippedUser();
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		dashboard.findViewById(R.id.inviteFriendButton).performClick();
		// A skipped user gets the login popup instead of the invite screen, with the editable
		// number field showing.
		assertEquals(null, started(dashboard));
		Dialog login = dialog();
		assertEquals(View.VISIBLE, login.findViewById(R.id.editText1).getVisibility());

		// Nine digits draws the correct-number toast, and a number with leading zeros draws its
		// own toast; neither closes the popup.
		enterNumber("981120000");
		assertEquals(dashboard.getString(R.string.login_correct_number), ShadowToast.getTextOfLatestToast());
		enterNumber("0098112000");
		assertEquals(dashboard.getString(R.string.login_correct_number_leading_zero), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());

		enterNumber("9811200003");
		assertEquals("Login success", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isShowing());
		// A valid number ties that mobile to the skipped user's id on the backend, clears the
		// skipped flag, stores the number locally, and lets the interrupted invite go on.
		assertEquals(userId, backend.userId("9811200003"));
		assertFalse(PrefsManager.getPrefs(dashboard, PrefsManager.LOGIN_SKIPPED, true));
		assertEquals("9811200003", new DatabaseHandler(dashboard).getMobileString());
		assertStarts(dashboard, InviteFriendsActivity.class);
	}

	@Test
	public void skippedUsersReceiptsAndViewCashAskToLogInFirst() throws Exception {
		skippedUser();
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		((ListView) sideMenu(dashboard).getChildAt(0)).performItemClick(null, 2, 2);
		assertEquals(null, started(dashboard));
		click(dialog(), R.id.dialogButtonCancel);

		// the profile isn't filled yet: view cash opens it once logged in
		dashboard.findViewById(R.id.menu_pigy).performClick();
		assertEquals(null, started(dashboard));
		enterNumber("9811200004");
		Intent profile = started(dashboard);
		assertEquals(ViewEditProfile.class.getName(), profile.getComponent().getClassName());
		// The profile is opened with is_from_redeem set, marking that it was reached from view
		// cash.
		assertTrue(profile.getBooleanExtra("is_from_redeem", false));
	}

	@Test
	public void storedNumberIsConfirmedOrLoggedOut() {
		logIn("9811200006", 0);
		// A logged-in user whose skipped flag is still set gets the confirm form of the popup: the
		// stored number shown, with no input field and no Cancel.
		prefs().edit().putBoolean("login_skipped", true).commit();
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		dashboard.findViewById(R.id.inviteFriendButton).performClick();
		Dialog login = dialog();
		assertEquals(dashboard.getString(R.string.login_dialog_text1_confirm),
				((TextView) login.findViewById(R.id.title)).getText().toString());
		assertEquals("9811200006", ((TextView) login.findViewById(R.id.numberText)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.editText1).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.dialogButtonCancel).getVisibility());

		// Re-login clears the local user, so the user id reads -1 again, returns to the splash
		// screen and finishes the dashboard.
		click(login, R.id.dialogButtonReLogin);
		assertFalse(login.isShowing());
		assertStarts(dashboard, SplashActivity.class);
		assertTrue(dashboard.isFinishing());
		assertEquals(-1, new DatabaseHandler(dashboard).getJustUserID());
	}

	@Test
	public void feedbackAndInviteChoicesArePostedAndRemembered() {
		int userId = logIn("9811200007", 0);
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		dashboard.findViewById(R.id.menu_more).performClick();
		PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener listener = shadowOf(more).getOnMenuItemClickListener();

		// Item 3 is the feedback prompt; the first Happy adds one to num_happy_clicked, and Happy
		// in the follow-up dialog opens the store listing and stops the rate prompt.
		listener.onMenuItemClick(more.getMenu().getItem(3));
		click(dialog(), R.id.dialogButtonHappy);
		assertEquals(1, prefs().getInt("num_happy_clicked", 0));
		click(dialog(), R.id.dialogButtonHappy);
		Intent store = started(dashboard);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pridedex.activity", store.getDataString());
		assertTrue(prefs().getBoolean(DashboardActivity.DONT_SHOW_RATE, false));

		// Resetting the flag lets the prompt be driven again down its Never, Confused and Unhappy
		// paths.
		prefs().edit().putBoolean(DashboardActivity.DONT_SHOW_RATE, false).commit();
		listener.onMenuItemClick(more.getMenu().getItem(3));
		click(dialog(), R.id.dialogButtonNever);
		assertTrue(prefs().getBoolean(DashboardActivity.DONT_SHOW_RATE, false));
		listener.onMenuItemClick(more.getMenu().getItem(3));
		click(dialog(), R.id.dialogButtonConfused);
		click(dialog(), R.id.dialogButtonHappy);
		assertStarts(dashboard, TourSlidingActivity.class);
		listener.onMenuItemClick(more.getMenu().getItem(3));
		// After Unhappy the follow-up dialog hides its Unhappy button; its Happy button is tapped
		// next.
		click(dialog(), R.id.dialogButtonUnHappy);
		assertEquals(View.GONE, dialog().findViewById(R.id.dialogButtonUnHappy).getVisibility());
		click(dialog(), R.id.dialogButtonHappy);

		// the invite prompt of a newly approved even receipt
		prefs().edit().putInt("num_receipts_approved", 2).commit();
		// A fresh launch with two approved receipts shows the invite prompt, and its Happy button
		// opens the invite screen.
		DashboardActivity again = launch(DashboardActivity.class, null);
		click(dialog(), R.id.dialogButtonHappy);
		assertStarts(again, InviteFriendsActivity.class);
		// At four approved receipts the prompt shows again, and Never sets DONT_SHOW_INVITE.
		prefs().edit().putInt("num_receipts_approved", 4).commit();
		launch(DashboardActivity.class, null);
		click(dialog(), R.id.dialogButtonNever);
		assertTrue(prefs().getBoolean(DashboardActivity.DONT_SHOW_INVITE, false));

		// The backend keeps one action per tap, in tap order; the Never on the invite prompt adds
		// no entry, so the list ends with Invite Friends.
		assertEquals(Arrays.asList("Happy", "Rate/Review", "Never", "Confused", "Take Tour", "Unhappy", "Contact Us",
				"Invite Friends"), backend.userActions(userId));
	}
}
