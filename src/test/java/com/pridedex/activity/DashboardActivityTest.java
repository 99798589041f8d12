/*
 * Drives the dashboard under Robolectric against the test backend and checks what it shows and
 * starts: the category grid and the rotating header banner, the blinking grid item, a server popup
 * and the help overlays across visits, the re-login dialog after an authentication error, the rate
 * and invite prompts driven by stored counts, and the location request. Each test logs a user in,
 * launches the dashboard, then acts on its views or on the main looper. It then checks started
 * intents, the latest dialog, toasts, stored preferences or what the backend recorded. Location
 * permission is granted before every test, so only the location test, which denies it again, sees
 * a request.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.adapter.SearchByBrandAdapter2;
import com.pridedex.library.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DashboardActivityTest extends AppTestBase {

	/** Location granted, so the dashboard asks for nothing first (but in the location test). */
	@Before
	public void grantLocation() {
		// Runs before every test; the location test undoes it with denyPermissions so that the
		// dashboard has to ask.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
	}

	/**
	 * Both location permissions are granted and denied together; the location test also hands them
	 * to onRequestPermissionsResult in this order, with two matching grant results.
	 */
	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Counts the items in the category grid's adapter, which is how the tests tell how many
	 * categories loaded; the backend's data gives three.
	 */
	private static int categories(DashboardActivity dashboard) {
		return ((GridView) dashboard.findViewById(R.id.gridViewCategorie)).getAdapter().getCount();
	}

	/** The dialog shown last, if it is still showing. */
	private static Dialog shownDialog() {
		// ShadowDialog keeps the last dialog even after it is dismissed, so a dismissed dialog
		// counts as none here, and a null result means no prompt came up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void categoryTapOpensItsBrandsAndBannersRotateToTheirTargets() {
		// logIn returns the user id, which the banner targets below must carry in the leaderboard
		// and payback extras.
		int userId = logIn("9811100001", 0);
		DashboardActivity dashboard = dashboard();
		assertEquals(3, categories(dashboard));

		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewCategorie);
		// Position 1 is the second category; the backend gives it id "2" and the name "Personal
		// Care".
		grid.performItemClick(null, 1, 1);
		Intent category = started(dashboard, SearchByBrandList.class);
		assertEquals("2", category.getStringExtra("cat_id"));
		assertEquals("Personal Care", category.getStringExtra("cat_name"));

		View banner = dashboard.findViewById(R.id.categorieHeaderImage);
		// The banner starts on its first target, the invite screen.
		banner.performClick();
		started(dashboard, InviteFriendsActivity.class);
		// the banner moves on by itself after 7 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// After 7 s the banner has moved to its second target, a brand detail with brand_id 61 and
		// user_id "-1".
		banner.performClick();
		Intent brand = started(dashboard, BrandDetailList.class);
		assertEquals("61", brand.getStringExtra("brand_id"));
		assertEquals("-1", brand.getStringExtra("user_id"));

		// Each press of the right arrow moves the banner on by one. After the brand detail come
		// the brand list with no category, then category 2, then the leaderboard with this user's
		// id, then the redeem screen.
		View right = dashboard.findViewById(R.id.headerRightArrow);
		right.performClick();
		banner.performClick();
		assertNull(started(dashboard, SearchByBrandList.class).getStringExtra("cat_id"));
		right.performClick();
		banner.performClick();
		assertEquals("2", started(dashboard, SearchByBrandList.class).getStringExtra("cat_id"));
		right.performClick();
		banner.performClick();
		assertEquals(userId, started(dashboard, LeaderBoardActivity.class).getIntExtra("user_id", 0));
		right.performClick();
		banner.performClick();
		// The payback id is 7000 followed by the user id padded to twelve digits, so user 5 gives
		// 7000000000000005.
		assertEquals(String.format("7000%012d", userId),
				started(dashboard, RedeemMain.class).getStringExtra("payback_id"));
		// round to the first again, and back
		right.performClick();
		// One more press wraps to the first target, and the left arrow from there wraps back to
		// the last one, the redeem screen.
		banner.performClick();
		started(dashboard, InviteFriendsActivity.class);
		dashboard.findViewById(R.id.headerLeftArrow).performClick();
		banner.performClick();
		started(dashboard, RedeemMain.class);
	}

	@Test
	public void theThirdCategoryOnTheGridBlinksUntilStopped() {
		logIn("9811100007", 0);
		GridView grid = (GridView) dashboard().findViewById(R.id.gridViewCategorie);
		SearchByBrandAdapter2 adapter = (SearchByBrandAdapter2) grid.getAdapter();
		// Only the grid's third child gets an animation; the 100 ms idle lets the blink start
		// before the check.
		adapter.startBlink();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(grid.getChildAt(2).findViewById(R.id.brandImage).getAnimation().hasStarted());
		assertNull(grid.getChildAt(1).findViewById(R.id.brandImage).getAnimation());
		// Stopping the blink clears the third child's animation once the looper has run.
		adapter.stopBlink();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(grid.getChildAt(2).findViewById(R.id.brandImage).getAnimation());
	}

	@Test
	public void serverPopupAndHelpOverlaysOnTheFirstTwoVisitsThenTheAnyReceiptOverlay() {
		logIn("9811100003", 0);
		// The popup is set for this launch only and cleared right after, so later launches in this
		// test show none.
		backend.setPopup("get_all_categories_test", "Diwali bonus", "Double cashback today");
		DashboardActivity first = launch(DashboardActivity.class, null);
		backend.setPopup("get_all_categories_test", null, null);
		Dialog popup = shownDialog();
		assertEquals("Diwali bonus", ((TextView) popup.findViewById(R.id.gTitle)).getText().toString());
		assertEquals("Double cashback today", ((TextView) popup.findViewById(R.id.gDesc)).getText().toString());
		assertEquals(3, categories(first));

		// One tap on the help overlay turns it from the first-time page to the regular page, the
		// next tap hides it, and the info button shows it again.
		View overlay = first.findViewById(R.id.infoScreen);
		assertEquals(View.VISIBLE, first.findViewById(R.id.firstTime).getVisibility());
		overlay.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.regular).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.firstTime).getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		first.findViewById(R.id.infoButton).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// On the second visit the overlay opens on its second page, and the any-receipt overlay is
		// not shown yet.
		DashboardActivity second = launch(DashboardActivity.class, null);
		assertEquals(View.VISIBLE, second.findViewById(R.id.regularSecond).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.infoScreenAnyReceipt).getVisibility());
		// Back first hides the overlay and does not leave the dashboard.
		second.onBackPressed();
		assertEquals(View.GONE, second.findViewById(R.id.infoScreen).getVisibility());
		assertFalse(second.isFinishing());

		// a brand takes a receipt now (is_any_receipt 1): shown on the next visits, at most 3 times
		for (int visit = 0; visit < 3; visit++) {
			DashboardActivity later = launch(DashboardActivity.class, null);
			assertEquals(View.VISIBLE, later.findViewById(R.id.infoScreenAnyReceipt).getVisibility());
			later.findViewById(R.id.infoScreenAnyReceipt).performClick();
			assertEquals(View.GONE, later.findViewById(R.id.infoScreenAnyReceipt).getVisibility());
		}
		// After three showings the any-receipt overlay stays hidden.
		DashboardActivity fourth = launch(DashboardActivity.class, null);
		assertEquals(View.GONE, fourth.findViewById(R.id.infoScreenAnyReceipt).getVisibility());
	}

	@Test
	public void authFailureAsksToConfirmTheNumberThenReloadsOnce() {
		String mobile = "9811100004";
		logIn(mobile, 0);
		// A u_code the backend does not know makes the category load fail with an authentication
		// error.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).updateUCode("stale");
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		assertEquals("Authentication Error", ShadowToast.getTextOfLatestToast());
		Dialog login = shownDialog();
		assertEquals(mobile, ((TextView) login.findViewById(R.id.numberText)).getText().toString());

		// Confirming the number logs in again and loads the three categories.
		login.findViewById(R.id.dialogButtonOK).performClick();
		idle();
		assertEquals("Login success", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isShowing());
		assertEquals(3, categories(dashboard));
		// a later reload keeps one row per category
		dashboard.onLoggedIn(1);
		idle();
		assertEquals(3, categories(dashboard));
	}

	/**
	 * Stores one count in preferences with commit, then launches a dashboard, which reads that
	 * count on start.
	 */
	private static void launchWithRateData(String key, int value) {
		prefs().edit().putInt(key, value).commit();
		launch(DashboardActivity.class, null);
	}

	@Test
	public void rateAndInvitePromptsFollowTheStoredCounts() {
		logIn("9811100005", 0);
		launch(DashboardActivity.class, null);
		// A fresh login with no stored counts brings no prompt.
		assertNull(shownDialog());

		// rate_max_offers offers done: the feedback prompt, and the counts start again
		launchWithRateData("num_offers", 3);
		Dialog feedback = shownDialog();
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.dialogButtonUnHappy).getVisibility());
		// Showing the feedback prompt resets num_offers to 0 and stamps offer_start_date.
		assertEquals(0, prefs().getInt("num_offers", -1));
		assertTrue(prefs().getLong("offer_start_date", 0) > 0);
		feedback.dismiss();

		// "never" stops it
		prefs().edit().putBoolean(DashboardActivity.DONT_SHOW_RATE, true).commit();
		launchWithRateData("num_offers", 3);
		// With DONT_SHOW_RATE set, the same count of 3 brings nothing.
		assertNull(shownDialog());

		// a newly approved even receipt: the invite prompt, once
		launchWithRateData("num_receipts_approved", 2);
		// Two approved receipts, an even count, bring the invite prompt.
		Dialog invite = shownDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_friends_text),
				((TextView) invite.findViewById(R.id.desc)).getText().toString());

		// "Never" stops it for the next even receipt
		click(invite, R.id.dialogButtonNever);
		launchWithRateData("num_receipts_approved", 4);
		// After Never, four approved receipts, also an even count, bring no invite prompt.
		assertNull(shownDialog());

		// a rejected receipt holds both back once
		prefs().edit().putBoolean(DashboardActivity.DONT_SHOW_RATE, false).putBoolean("was_receipt_rejected", true).commit();
		launchWithRateData("num_offers", 3);
		assertNull(shownDialog());
		// The rejected flag holds the prompt back for one launch and is then stored as false.
		assertFalse(prefs().getBoolean("was_receipt_rejected", true));
	}

	@Test
	public void locationIsAskedForAndSentOnceGranted() {
		int userId = logIn("9811100006", 0);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and a fix at 18.52, 73.85 is prepared before the dashboard
		// asks for permission.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(18.52);
		fix.setLongitude(73.85);

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		// With permission denied, the dashboard requests it with code 12, and a fix that arrives
		// in the meantime is not sent, so the backend's location stays empty.
		assertEquals(12, shadowOf(dashboard).getLastRequestedPermission().requestCode);
		shadowOf(locations).simulateLocation(fix);
		idle();
		assertEquals("", backend.location(userId));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		// Granting through onRequestPermissionsResult with the same code 12 lets the next fix go
		// to the backend.
		dashboard.onRequestPermissionsResult(12, LOCATION, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED });
		idle();
		// The second fix is given a time 2 s after the first. The backend then records it with two
		// empty leading fields before latitude and longitude.
		fix.setTime(fix.getTime() + 2000);
		shadowOf(locations).simulateLocation(fix);
		idle();
		assertEquals(",,18.52,73.85", backend.location(userId));
	}
}
