/*
 * Drives RedeemMobile, the mobile-recharge screen, from a logged-in user's cash balance. One test
 * runs a prepaid recharge end to end: plan type, provider, circle, choosing a plan from the plans
 * dialog, the deduction, the analytics stop log. Others check the order in which prepaid and
 * postpaid entries are refused, a server refusal, a plans reply that cannot be read, and taking a
 * gift number from the contacts picker. Contacts stands in for the phone's contacts provider and
 * answers every query with the one number set by the test.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class RedeemMobileTest extends CashTestBase {

	/** The contacts provider that the picker's answer points into: one phone number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by each test before the picker's answer is delivered; it is static because
		 * Robolectric creates the provider instance, and it holds until changed.
		 */
		static String number;

		/**
		 * Ignores the uri, columns and selection and always returns one row holding number in the
		 * Phone.NUMBER column.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			cursor.addRow(new Object[] { number });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining provider operations do nothing and report no type and no rows changed;
		 * only query supplies data.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static RedeemMain viewCash() {
		return launch(RedeemMain.class, new Intent(RuntimeEnvironment.getApplication(), RedeemMain.class).putExtra("menu", 1));
	}

	private static RedeemMobile mobile() {
		// A null intent launches the screen without extras.
		return launch(RedeemMobile.class, null);
	}

	private static void choose(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// Idling lets the spinner's selection listener run before the next step depends on it.
		idle();
	}

	private static void plan(RedeemMobile screen, int radio, int provider) {
		((RadioButton) screen.findViewById(radio)).setChecked(true);
		// The plan type is checked and idled first, so that the provider list for that type is in
		// place before a provider position is picked.
		idle();
		choose(screen, R.id.networkSpinner, provider);
	}

	/** Types an amount, taps Recharge and returns the toast it gave. */
	private static String redeem(RedeemMobile screen, String amount) {
		type(screen, R.id.amount_edittext, amount);
		click(screen, R.id.btnRedeem);
		return toast();
	}

	@Test
	public void prepaidRechargeOfAPickedPlanIsDeducted() throws Exception {
		// A balance of 120 is chosen so the plan worth 98 fits and leaves 22.
		int userId = logIn("9820000001", 120);
		RedeemMain main = viewCash();
		((RadioButton) main.findViewById(R.id.radioMobile)).setChecked(true);
		click(main, R.id.btnRedeem);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// Built from the exact intent RedeemMain started, so its extras reach the screen, and the
		// controller is kept to stop the screen at the end.
		ActivityController<RedeemMobile> controller = Robolectric.buildActivity(RedeemMobile.class, opened).setup();
		idle();
		RedeemMobile screen = controller.get();
		assertEquals("Rs. 120", text(screen, R.id.account_money_detail_text));
		assertEquals("9820000001", text(screen, R.id.mobileText));

		// Prepaid with provider position 1 gives Skyline Mobile out of 3 entries, limits of 10 to
		// 500 and a visible circle spinner with 4 entries.
		plan(screen, R.id.radioPrepaid, 1);
		Spinner providers = (Spinner) screen.findViewById(R.id.networkSpinner);
		assertEquals(3, providers.getCount());
		assertEquals("Skyline Mobile", providers.getSelectedItem().toString());
		assertEquals(screen.getString(R.string.minmaxvalues, 10, 500), text(screen, R.id.amount_note_text2));
		Spinner circles = (Spinner) screen.findViewById(R.id.circleSpinner);
		assertEquals(View.VISIBLE, circles.getVisibility());
		assertEquals(4, circles.getCount());
		choose(screen, R.id.circleSpinner, 2);

		// For prepaid, an amount of 50 does not recharge but opens a dialog with 2 plans; OK with
		// none picked is refused, and picking the second fills 98 into the amount.
		redeem(screen, "50");
		Dialog plans = dialog();
		ListView list = (ListView) plans.findViewById(R.id.plansListView);
		assertEquals(2, list.getCount());
		click(plans, R.id.selectOkButton);
		assertEquals("Please select a recharge value", toast());
		list.getAdapter().getView(1, null, list).performClick();
		click(plans, R.id.selectOkButton);
		assertFalse(plans.isShowing());
		assertEquals("98", text(screen, R.id.amount_edittext));

		// Worked through: 120 less the 98 recharge leaves Rs. 22, the screen finishes with result
		// code 2, and the user's network_code becomes SKY.
		click(screen, R.id.btnRedeem);
		assertEquals(screen.getString(R.string.redeem_success), toast());
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals("SKY", post("get_user_details", "user_id", userId, "u_code", backend.uCode(userId)).getString("network_code"));
		shadowOf(main).receiveResult(opened, 2, null);
		assertTrue(main.isFinishing());
		assertEquals("Rs. 22", text(viewCash(), R.id.account_money_detail_text));

		// Stopping the screen must make its last GoogleAnalytics log line the stop report for
		// RedeemMobile.
		controller.pause().stop();
		assertEquals("reportActivityStop: RedeemMobile",
				ShadowLog.getLogsForTag("GoogleAnalytics").get(ShadowLog.getLogsForTag("GoogleAnalytics").size() - 1).msg);
	}

	@Test
	public void prepaidChecksRefuseInTheirOrder() {
		// A balance of 600 lets the later amounts test the balance check and the 500 maximum
		// separately.
		logIn("9820000002", 600);
		RedeemMobile screen = mobile();
		// The first tap on btnGift lets another number be typed; a 5-digit number is refused, and
		// tapping again restores the user's own number.
		click(screen, R.id.btnGift);
		type(screen, R.id.mobileText, "98765");
		assertEquals(screen.getString(R.string.login_correct_number), redeem(screen, "20"));
		click(screen, R.id.btnGift);
		assertEquals("9820000002", text(screen, R.id.mobileText));

		((RadioButton) screen.findViewById(R.id.radioPrepaid)).setChecked(true);
		idle();
		assertEquals(screen.getString(R.string.redeem_telecom_provider), redeem(screen, "20"));
		plan(screen, R.id.radioPrepaid, 1);
		assertEquals(screen.getString(R.string.redeem_telecom_circle), redeem(screen, "20"));
		choose(screen, R.id.circleSpinner, 1);
		// Once a circle is chosen an empty amount gets this toast, and 600 raises a dialog that is
		// closed with OK.
		assertEquals("Please enter valid amount", redeem(screen, ""));
		redeem(screen, "600");
		click(dialog(), R.id.dialogButtonOK);

		// Then, against a balance of 600 and limits of 10 to 500: empty is refused, 700 exceeds
		// the balance, 550 fits the balance but passes the maximum, and 5 is under 10; none of
		// these disables the button or finishes the screen.
		assertEquals(screen.getString(R.string.redeem_enter_amount), redeem(screen, ""));
		assertEquals(screen.getString(R.string.redeem_amount_greater), redeem(screen, "700"));
		assertEquals(screen.getString(R.string.redeem_amount_greater_max), redeem(screen, "550"));
		assertEquals(screen.getString(R.string.redeem_enter_min_amount, 10), redeem(screen, "5"));
		assertTrue(screen.findViewById(R.id.btnRedeem).isEnabled());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unreadablePlansEndInTheNoPlansPopup() throws Exception {
		logIn("9820000005", 100);
		RedeemMobile screen = mobile();
		plan(screen, R.id.radioPrepaid, 1);
		choose(screen, R.id.circleSpinner, 2);
		// Serves one reply whose data field is an empty string, in place of a plan list.
		HttpServer server = answerOnce("{\"data\":\"\"}");
		redeem(screen, "50");
		server.stop(0);
		// The dialog shown has no plansListView, so it is the no-plans popup, and the Recharge
		// button stays usable.
		assertTrue(dialog().isShowing());
		assertNull(dialog().findViewById(R.id.plansListView));
		assertTrue(screen.findViewById(R.id.btnRedeem).isEnabled());
	}

	@Test
	public void postpaidChecksAndTheServersRefusal() throws Exception {
		int userId = logIn("9820000003", 600);
		RedeemMobile screen = mobile();
		// With no plan type checked that is refused first, and postpaid provider position 0 is
		// still refused as no provider; position 2 is accepted.
		assertEquals(screen.getString(R.string.redeem_network_plan), redeem(screen, "100"));
		plan(screen, R.id.radioPostpaid, 0);
		assertEquals(screen.getString(R.string.redeem_telecom_provider), redeem(screen, "100"));
		choose(screen, R.id.networkSpinner, 2);
		assertEquals(screen.getString(R.string.redeem_enter_amount), redeem(screen, ""));
		// Postpaid has a minimum of 50, so 0 is refused with 50 in the message.
		assertEquals(screen.getString(R.string.redeem_enter_min_amount, 50), redeem(screen, "0"));
		assertEquals(screen.getString(R.string.redeem_enter_amount_greater), redeem(screen, "700"));
		assertEquals(screen.getString(R.string.redeem_enter_amount_greater_max), redeem(screen, "550"));

		// A direct deduction of 580 leaves 600 - 580 = 20 on the backend, so 100 is refused with
		// that balance named, and the screen stays open with its button enabled.
		post("redeem_cash_new", "user_id", userId, "u_code", backend.uCode(userId), "amount", 580);
		assertEquals("Amount is more than your balance of Rs. 20", redeem(screen, "100"));
		assertFalse(screen.isFinishing());
		assertTrue(screen.findViewById(R.id.btnRedeem).isEnabled());
	}

	@Test
	public void giftNumberIsTakenFromThePickedContact() {
		logIn("9820000004", 100);
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		RedeemMobile screen = mobile();
		Uri contact = Uri.parse("content://com.android.contacts/data/7");

		// Worked example: the picked number +91 98765-43210 ends up in the field as 9876543210,
		// and the button then reads Self.
		Contacts.number = "+91 98765-43210";
		click(screen, R.id.btnGift);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("9876543210", text(screen, R.id.mobileText));
		assertEquals("Self", text(screen, R.id.btnGift));

		// The first tap returns from Self to the user's own number and the second opens the
		// picker; 12345 is rejected, the button reads Gift again, and the own number is restored
		// in a disabled field.
		Contacts.number = "12345";
		click(screen, R.id.btnGift);
		click(screen, R.id.btnGift);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(contact));
		assertEquals("Invalid Number, please try again", toast());
		assertEquals("Gift", text(screen, R.id.btnGift));
		assertEquals("9820000004", text(screen, R.id.mobileText));
		assertFalse(screen.findViewById(R.id.mobileText).isEnabled());
	}
}
