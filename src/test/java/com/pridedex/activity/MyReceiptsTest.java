/*
 * Tests the receipts list reached from the side menu and its tabs, using UploadReceiptTestTest's
 * helpers to make receipts and the backend fake to set their states. Rows are rendered as a string
 * of brand name and status icon resource name, so one assertion checks order and marks together.
 * tab1 lists all receipts, tab2 pending ones and tab3 rejected ones. Tapping a rejected receipt
 * restarts the upload with that receipt's id and replaces its image on the same backend record;
 * pending or still-uploading ones only toast. BrandDetailList's static uploading set is cleared
 * before each test.
 */
package com.pridedex.activity;

import static com.pridedex.activity.UploadReceiptTestTest.answer;
import static com.pridedex.activity.UploadReceiptTestTest.bytes;
import static com.pridedex.activity.UploadReceiptTestTest.confirm;
import static com.pridedex.activity.UploadReceiptTestTest.pages;
import static com.pridedex.activity.UploadReceiptTestTest.picture;
import static com.pridedex.activity.UploadReceiptTestTest.uploadedBefore;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyReceiptsTest extends AppTestBase {

	/**
	 * Ids of the three receipts userWithReceipts makes, read later by the test that uploads the
	 * rejected one again.
	 */
	private int approved, pending, rejected;

	@Before
	public void noUploadsRunning() {
		// A static uploading entry left by an earlier test would show a receipt as pending and
		// block taps, so each test starts with none.
		BrandDetailList.uploading = null;
	}

	/**
	 * A user with an approved receipt (Bonus offers), a pending one (Crunchy Bites) and a rejected
	 * one (Spark Cola).
	 */
	private int userWithReceipts(String mobile) throws Exception {
		int userId = logIn(mobile, 0);
		// Offers on brands 62 and 65 are completed first so receipts for them can be uploaded;
		// brand 63 needs none.
		new UserFunctions().completeOffer(userId, 62, 14, 0, "", "");
		new UserFunctions().completeOffer(userId, 65, 18, 0, "", "");
		approved = uploadedBefore(userId, 63);
		pending = uploadedBefore(userId, 62);
		rejected = uploadedBefore(userId, 65);
		// The Crunchy Bites receipt gets no decision and stays pending.
		backend.approveReceipt(approved);
		backend.rejectReceipt(rejected);
		return userId;
	}

	private static ListView list(MyReceipts receipts) {
		return (ListView) receipts.findViewById(R.id.listReceiptsList);
	}

	/** The rows as "brand mark" (mark: the status icon's drawable, or none). */
	private static String rows(MyReceipts receipts) {
		ListView list = list(receipts);
		StringBuilder rows = new StringBuilder();
		// Rows are joined with ", " and the last gets none, so three rows read "A x, B y, C z".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView mark = (ImageView) row.findViewById(R.id.tickImage);
			// A row with no drawable reads as "none"; otherwise the icon's resource entry name is
			// used, so assertions do not depend on resource id numbers.
			rows.append(((TextView) row.findViewById(R.id.brandName)).getText()).append(' ').append(mark.getDrawable() == null
					? "none" : receipts.getResources().getResourceEntryName(shadowOf(mark.getDrawable()).getCreatedFromResId()))
					.append(i < list.getAdapter().getCount() - 1 ? ", " : "");
		}
		return rows.toString();
	}

	private static void tap(MyReceipts receipts, int position) {
		ListView list = list(receipts);
		// Passes a real row view to the click, then idles so toasts and started activities can be
		// checked.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void sideMenuShowsTheReceiptsWithTheirMarksUnderTheirTabs() throws Exception {
		userWithReceipts("9814400001");
		DashboardActivity dashboard = dashboard();
		// Opening the side menu and choosing item 2 starts MyReceipts, which lists the latest
		// upload first.
		dashboard.findViewById(R.id.sideMenuImage).performClick();
		SlidingMenu menu = sideMenu(dashboard);
		assertTrue(menu.isMenuShowing());
		((ListView) menu.getChildAt(0)).performItemClick(null, 2, 2);
		MyReceipts receipts = next(dashboard, MyReceipts.class);

		assertEquals("Spark Cola cross_icon, Crunchy Bites pending_icon, Bonus offers tick_icon1", rows(receipts));
		receipts.findViewById(R.id.tab2).performClick();
		assertEquals("Crunchy Bites pending_icon", rows(receipts));
		receipts.findViewById(R.id.tab3).performClick();
		assertEquals("Spark Cola cross_icon", rows(receipts));
		receipts.findViewById(R.id.tab1).performClick();
		// Back on tab1 all three rows return.
		assertEquals(3, list(receipts).getAdapter().getCount());
	}

	@Test
	public void rejectedReceiptIsUploadedAgainWhileOthersAreRefused() throws Exception {
		int userId = userWithReceipts("9814400002");
		// Marking brand 63 as uploading shows the approved Bonus receipt with a pending mark, and
		// tapping it only gives the in-progress toast.
		BrandDetailList.addUploading(63);
		MyReceipts receipts = launch(MyReceipts.class, null);
		assertEquals("Spark Cola cross_icon, Crunchy Bites pending_icon, Bonus offers pending_icon", rows(receipts));
		tap(receipts, 2);
		assertEquals("Uploading receipt in progress...", ShadowToast.getTextOfLatestToast());
		// A pending receipt is refused with the already-uploaded text.
		tap(receipts, 1);
		assertEquals(receipts.getString(R.string.receipt_already_uploaded), ShadowToast.getTextOfLatestToast());

		tap(receipts, 0);
		UploadReceiptTest upload = next(receipts, UploadReceiptTest.class);
		// The rejected receipt's id travels as a string extra, so the upload updates that record
		// rather than adding one.
		assertEquals("" + rejected, upload.getIntent().getStringExtra("receipt_id"));
		upload.findViewById(R.id.capture_image).performClick();
		String page = picture("again.jpg");
		answer(upload, Activity.RESULT_OK, pages(page));
		confirm(upload);

		// After confirming, the same record is at status 0, is still the user's latest receipt and
		// holds the new page's bytes.
		assertEquals(0, backend.receiptStatus(rejected));
		assertEquals(rejected, backend.lastReceiptId(userId));
		assertArrayEquals(bytes(page), backend.receiptImage(rejected));
		// Feeding result code 2 back for the upload the list started makes the list finish.
		shadowOf(receipts).receiveResult(shadowOf(receipts).getNextStartedActivityForResult().intent, 2, null);
		assertTrue(receipts.isFinishing());
	}

	@Test
	public void backOfficeDecisionsShowOnTheNextLoad() throws Exception {
		int userId = logIn("9814400003", 0);
		new UserFunctions().completeOffer(userId, 62, 14, 0, "", "");
		int bonus = uploadedBefore(userId, 63);
		int crunchy = uploadedBefore(userId, 62);
		ActivityController<MyReceipts> controller = Robolectric.buildActivity(MyReceipts.class).setup();
		idle();
		MyReceipts receipts = controller.get();
		assertEquals("Crunchy Bites pending_icon, Bonus offers pending_icon", rows(receipts));
		receipts.findViewById(R.id.tab3).performClick();
		// An empty tab gives a toast instead of rows.
		assertEquals("Nothing to show at the moment!!!", ShadowToast.getTextOfLatestToast());

		backend.approveReceipt(bonus);
		backend.rejectReceipt(crunchy);
		// Resume reloads from the backend, so decisions made while away show without reopening the
		// screen.
		controller.pause().resume();
		idle();
		assertEquals("Crunchy Bites cross_icon, Bonus offers tick_icon1", rows(receipts));
	}

	@Test
	public void authFailureIsToldAndListsNothing() {
		logIn("9814400004", 0);
		new DatabaseHandler(RuntimeEnvironment.getApplication()).updateUCode("stale");
		MyReceipts receipts = launch(MyReceipts.class, null);
		assertEquals(receipts.getString(R.string.auth_error_text), ShadowToast.getTextOfLatestToast());
		// On auth failure no adapter is set at all, unlike the empty one the challenges screen
		// keeps.
		assertTrue(list(receipts).getAdapter() == null);
	}
}
