/*
 * Checks the challenges screen against the backend fake kept by AppTestBase. A receipt is posted
 * with the fields the receipt screen sends and approved on the backend. The list then shows each
 * challenge's progress, days left, a tick on completed ones and a detail dialog on tap. Other
 * tests reload with a changed u_code to see that rows from the first load survive a failed reload.
 * A stale code on first open gives the auth error toast and an empty list.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.PostManager;
import com.pridedex.utilities.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyChallengesTest extends AppTestBase {

	/** Uploads a receipt of the bonus brand (no offers needed) as the receipt screen posts it. */
	private static void uploadReceipt(int userId) {
		// The user id and its backend u_code authenticate the post, offer_id -1 goes with a brand
		// that needs no offer, and image_0 carries a fixed encoded string as the only page.
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		cv.put("u_code", backend.uCode(userId));
		cv.put("brand_id", 63);
		cv.put("offer_id", -1);
		cv.put("image_0", "cmVjZWlwdA==");
		PostManager.excutePost(UrlConstant.UPLOAD_TO_SERVER, cv);
	}

	/** Taps a challenge and returns its detail dialog's title and text. */
	private static String tapForDetail(ListView list, int position) {
		// Passes no row view, only position and id; the dialog read back is whichever was shown
		// last, so each call must open a new one.
		list.performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.desc)).getText();
	}

	@Test
	public void challengesFromTheMenuShowProgressFromTheReceipts() {
		int userId = logIn("9811140001", 0);
		uploadReceipt(userId);
		backend.approveReceipt(backend.lastReceiptId(userId));
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		// Menu item 3 on the dashboard opens the challenges screen, which the test then picks up
		// as the next activity.
		menuItem(dashboard, 3);
		MyChallenges challenges = next(dashboard, MyChallenges.class);

		ListView list = (ListView) challenges.findViewById(R.id.listReceiptsList);
		// Two challenges come back: the first needs one receipt, so the single approved one
		// completes it (1/1 with a tick), while the second needs five and shows 1/5 with no tick.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("First receipt", text(first, R.id.titleText));
		assertEquals("1/1", text(first, R.id.progressText));
		assertTrue(text(first, R.id.dateText).endsWith(" days left"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.chTick).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("1/5", text(second, R.id.progressText));
		assertEquals(View.GONE, second.findViewById(R.id.chTick).getVisibility());

		// A completed challenge's detail adds the congratulation text after a blank line; an open
		// one shows only its description.
		assertEquals("First receipt: Upload your first shop receipt.\n\nCongratulations on completing this challenge! "
				+ "You'll receive your bonus when the challenge ends.", tapForDetail(list, 0));
		assertEquals("Receipt star: Get five receipts approved.", tapForDetail(list, 1));
	}

	@Test
	public void rowsKeptAfterAFailedReloadStillOpen() {
		logIn("9811140003", 0);
		ActivityController<MyChallenges> screen = Robolectric.buildActivity(MyChallenges.class).setup();
		idle();
		// Changing the stored u_code makes the reload on resume fail authentication, yet the
		// adapter keeps the two rows from the first load and a tap still opens the detail.
		db().updateUCode("stale");
		screen.pause().resume();
		idle();
		ListView list = (ListView) screen.get().findViewById(R.id.listReceiptsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Receipt star: Get five receipts approved.", tapForDetail(list, 1));
	}

	@Test
	public void authFailureShowsTheErrorAndNoList() {
		int userId = backend.addUser("9811140002", "Kiran", 0);
		// The local user row holds a code that differs from the backend's, so the first load fails
		// authentication; an adapter is set but holds no rows.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("9811140002", "" + userId, "s", "stale-code");
		MyChallenges challenges = launch(MyChallenges.class, null);
		assertEquals(challenges.getString(R.string.auth_error_text), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) challenges.findViewById(R.id.listReceiptsList)).getAdapter().getCount());
	}
}
