/*
 * Robolectric tests for BrandSelectActivity, where one receipt picture is uploaded for several
 * checked brands. They cover the upload itself, the notices for brands that cannot be checked yet,
 * and the login dialog once the stored code stops matching. The upload steps reuse the helpers of
 * UploadReceiptTestTest.
 */
package com.pridedex.activity;

import static com.pridedex.activity.UploadReceiptTestTest.answer;
import static com.pridedex.activity.UploadReceiptTestTest.bytes;
import static com.pridedex.activity.UploadReceiptTestTest.confirm;
import static com.pridedex.activity.UploadReceiptTestTest.pages;
import static com.pridedex.activity.UploadReceiptTestTest.picture;
import static com.pridedex.activity.UploadReceiptTestTest.receiptOf;
import static com.pridedex.activity.UploadReceiptTestTest.uploadedBefore;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Native graphics mode makes Robolectric decode and draw bitmaps for real instead of using shadow
 * bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandSelectActivityTest extends AppTestBase {

	/**
	 * BrandDetailList.uploading is static and would otherwise carry a running upload into the next
	 * test.
	 */
	@Before
	public void noUploadsRunning() {
		BrandDetailList.uploading = null;
	}

	/**
	 * Each call asks the adapter for a new row view rather than finding a laid-out child, so the
	 * click goes through the listener the adapter attaches.
	 */
	private static CheckBox checkBox(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
	}

	private static void check(ListView list, int position) {
		checkBox(list, position).performClick();
		idle();
	}

	private static ListView brands(BrandSelectActivity select) {
		return (ListView) select.findViewById(R.id.productsList);
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void oneReceiptIsUploadedForSeveralBrands() throws Exception {
		int userId = logIn("9813300001", 0);
		// One done offer of brand 62 is set up before the dashboard opens. With it, row 0 is
		// expected greyed out and row 1 enabled, among five rows.
		new UserFunctions().completeOffer(userId, 62, 14, 0, "", "");
		DashboardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.uploadNowButton).performClick();
		BrandSelectActivity select = next(dashboard, BrandSelectActivity.class);
		ListView list = brands(select);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(Color.GRAY, checkBox(list, 0).getCurrentTextColor());
		assertEquals(Color.BLACK, checkBox(list, 1).getCurrentTextColor());

		select.uploadNow(null);
		assertEquals("Please select a brand to proceed", ShadowToast.getTextOfLatestToast());
		check(list, 1);
		check(list, 2);
		// Scrolling shows the disabled first row in the checked second row's view: no notice pops up.
		Dialog shown = dialog();
		list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		idle();
		assertTrue(dialog() == shown);
		select.uploadNow(null);
		UploadReceiptTest upload = next(select, UploadReceiptTest.class);
		// Only brand 63 appears in multi_brands, with receipt_id -1, yet the loop below expects a
		// receipt for both 62 and 63.
		assertEquals("[{\"brand_name\":\"Bonus offers\",\"brand_id\":\"63\",\"receipt_id\":\"-1\"}]",
				upload.getIntent().getStringExtra("multi_brands"));

		upload.findViewById(R.id.capture_image).performClick();
		String page = picture("shared.jpg");
		// The camera answer carries the single page, and confirming it finishes the screen with
		// result 2.
		answer(upload, Activity.RESULT_OK, pages(page));
		confirm(upload);

		assertEquals(2, shadowOf(upload).getResultCode());
		// Both brands must get a receipt awaiting approval, whose stored image equals the page's
		// bytes.
		for (int brandId : new int[] { 62, 63 }) {
			JSONObject receipt = receiptOf(userId, brandId);
			assertEquals(0, receipt.getInt("receipt_approved"));
			assertArrayEquals(bytes(page), backend.receiptImage(receipt.getInt("receipt_id")));
		}
	}

	@Test
	public void disabledBrandTellsWhyAndOpensTheBrandOnlyWhenOffersAreMissing() throws Exception {
		int userId = logIn("9813300002", 0);
		// A pending receipt for brand 63 is set up first, so that the waiting-for-approval notice
		// appears further down.
		uploadedBefore(userId, 63);
		BrandSelectActivity select = launch(BrandSelectActivity.class, null);
		ListView list = brands(select);

		// Checking the disabled row 0 leaves it unchecked and tells how many offers of Fresh Dairy
		// are missing. Its OK then opens that brand, id 61, flagged as coming from the multi
		// upload.
		check(list, 0);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Complete 2 more offer(s) of Fresh Dairy to upload a receipt.", title(popup));
		assertEquals(0, ((Map<?, ?>) list.getAdapter().getItem(0)).get("is_checked"));
		popup.findViewById(R.id.dialogButtonOK).performClick();
		Intent brand = shadowOf(select).getNextStartedActivity();
		assertEquals(BrandDetailList.class.getName(), brand.getComponent().getClassName());
		assertEquals("61", brand.getStringExtra("brand_id"));
		assertTrue(brand.getBooleanExtra("from_multi_upload", false));

		// The next brand's check gets no answer: the first brand's approval is not offered for it.
		System.setProperty("pridedex.server", "http://127.0.0.1:1");
		// The unreachable server makes the check fail with a toast, and no dialog may be left
		// showing.
		check(list, 2);
		// Restored right after the one failing check, so that the retry below reaches the stub.
		System.setProperty("pridedex.server", backend.getBaseUrl());
		assertEquals("Cannot upload receipt for this brand now!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// With the stub back, brand 63's pending receipt yields a notice whose only button is
		// Cancel, relabelled Ok.
		check(list, 2);
		popup = ShadowDialog.getLatestDialog();
		assertEquals("Your receipt for Bonus offers is waiting for approval.", title(popup));
		assertEquals(View.GONE, popup.findViewById(R.id.dialogButtonOK).getVisibility());
		assertEquals("Ok", ((Button) popup.findViewById(R.id.dialogButtonCancel)).getText().toString());
	}

	@Test
	public void authFailureAsksForTheLoginAndThenShowsTheBrands() {
		logIn("9813300003", 0);
		// A stored code the stub does not know makes the list load fail with an authentication
		// toast and no adapter.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).updateUCode("stale");
		BrandSelectActivity select = launch(BrandSelectActivity.class, null);
		assertEquals("Authentication Error", ShadowToast.getTextOfLatestToast());
		assertTrue(brands(select).getAdapter() == null);
		select.uploadNow(null);
		assertEquals("Please select a brand to proceed", ShadowToast.getTextOfLatestToast());

		// The latest dialog is the login prompt; confirming it loads the five brands.
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("Confirm", ((Button) login.findViewById(R.id.dialogButtonOK)).getText().toString());
		login.findViewById(R.id.dialogButtonOK).performClick();
		idle();
		assertEquals(5, brands(select).getAdapter().getCount());
	}
}
