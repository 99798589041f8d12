/*
 * Tests RedeemPayback, which turns cash into PAYBACK points, and the older RedeemPaybackOld points
 * viewer. Cash tests check the balance, the masked card id, the live points preview, the deduction
 * and the amount limits. They also check replies that lack expected fields. Seeded users are
 * logged in straight through DatabaseHandler to test the PIN dialog, PIN resend and the points
 * shown after a correct PIN.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridedex.library.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RedeemPaybackTest extends CashTestBase {

	/** The login row of a seeded user (PIN 1234 for user 1, 3456 for user 3). */
	private static void logInSeed(int userId) {
		// For user 3 this stores mobile 9000000003, id 3, share3 and seedcode0003.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("900000000" + userId, "" + userId,
				"share" + userId, "seedcode000" + userId);
	}

	/**
	 * Returns the toast the OK tap produced, which is null when it showed none.
	 */
	private static String enterPin(Dialog dialog, String pin) {
		((EditText) dialog.findViewById(R.id.pinTxt)).setText(pin);
		click(dialog, R.id.dialogButtonOK);
		return toast();
	}

	@Test
	public void cashIsConvertedToPoints() {
		int userId = logIn("9830000001", 120);
		RedeemPayback screen = launch(RedeemPayback.class, null);
		assertEquals("Rs. 120", text(screen, R.id.account_money_detail_text));
		// The card id is masked as 7000XXXXXXXX plus the user id padded to four digits, 0003 for
		// user 3.
		assertEquals(screen.getString(R.string.redeem_payback_id_text, "7000XXXXXXXX" + String.format("%04d", userId)),
				text(screen, R.id.payback_id));
		type(screen, R.id.amount_edittext, "25");
		// Worked: 25 rupees preview as 100 points, and redeeming them takes 120 to 95 with result
		// code 2.
		assertEquals("100 PAYBACK points", text(screen, R.id.payback_points_text));

		click(screen, R.id.btnRedeem);
		assertEquals(screen.getString(R.string.redeem_success), toast());
		assertEquals(2, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals(95, backend.balance(userId));
	}

	@Test
	public void amountChecksAndTheServersRefusal() throws Exception {
		int userId = logIn("9830000002", 600);
		RedeemPayback screen = launch(RedeemPayback.class, null);
		// Empty and 9 both get the minimum-of-10 refusal, and 501 gets the maximum refusal.
		String[] amounts = { "", "9", "501" };
		String[] refusals = { screen.getString(R.string.redeem_enter_min_amount, 10),
				screen.getString(R.string.redeem_enter_min_amount, 10),
				screen.getString(R.string.redeem_enter_amount_greater_max) };
		for (int i = 0; i < amounts.length; i++) {
			type(screen, R.id.amount_edittext, amounts[i]);
			click(screen, R.id.btnRedeem);
			assertEquals(refusals[i], toast());
		}

		// A direct deduction of 580 leaves 20, so the server refuses 100 and the screen stays open
		// with its button enabled.
		post("redeem_cash_new", "user_id", userId, "u_code", backend.uCode(userId), "amount", 580);
		type(screen, R.id.amount_edittext, "100");
		click(screen, R.id.btnRedeem);
		assertEquals("Amount is more than your balance of Rs. 20", toast());
		assertFalse(screen.isFinishing());
		assertTrue(screen.findViewById(R.id.btnRedeem).isEnabled());
	}

	@Test
	public void repliesLackingTheirFieldsAreFailures() throws Exception {
		logIn("9830000003", 120);
		// Even a reply carrying auth_user and amount_balance is reported as a failed balance read.
		HttpServer server = answerOnce("{\"auth_user\":\"1\",\"amount_balance\":\"120\"}");
		RedeemPayback screen = launch(RedeemPayback.class, null);
		server.stop(0);
		assertEquals(screen.getString(R.string.redeem_current_balance_error), toast());

		screen = launch(RedeemPayback.class, null);
		type(screen, R.id.amount_edittext, "25");
		// A redeem reply holding only an empty message counts as a failure and leaves the screen
		// open.
		server = answerOnce("{\"message\":\"\"}");
		click(screen, R.id.btnRedeem);
		server.stop(0);
		assertEquals(screen.getString(R.string.redeem_failure), toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void pointsAreShownForTheRightPinAndAForgottenPinIsResent() {
		logInSeed(3);
		RedeemPayback screen = launch(RedeemPayback.class, null);
		click(screen, R.id.btnViewPBPoints);
		Dialog pin = dialog();
		assertTrue(((TextView) pin.findViewById(R.id.title)).getText().toString().contains("7000XXXXXXXX0003"));
		// A two-digit PIN gives no toast at all, while the wrong four-digit 0000 is refused and
		// keeps the dialog open.
		assertNull(enterPin(pin, "34"));
		assertEquals("Incorrect pin...", enterPin(pin, "0000"));
		assertTrue(pin.isShowing());

		// The resend texts the seeded user's PIN to their stored mobile.
		click(pin, R.id.dialogButtonResend);
		assertEquals("Your pin has been re-sent to you on email / SMS.", toast());
		assertEquals("Your PAYBACK PIN is 3456.", backend.lastSms("9000000003"));
		enterPin(pin, "3456");
		assertFalse(pin.isShowing());
		// After the right PIN the points are shown, the view button is hidden and the card id is
		// shown in full.
		assertEquals("40 Points", text(screen, R.id.paybackPointsTxt));
		assertEquals(View.GONE, screen.findViewById(R.id.btnViewPBPoints).getVisibility());
		assertEquals(screen.getString(R.string.redeem_payback_id_text, "7000000000000003"), text(screen, R.id.payback_id));
	}

	@Test
	public void oldViewerShowsThePointsForThePin() {
		logInSeed(1);
		// The old viewer takes the card from the payback_id extra and asks for the PIN as soon as
		// it opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemPaybackOld.class).putExtra("menu", 1)
				.putExtra("payback_id", "7000000000000001");
		RedeemPaybackOld screen = launch(RedeemPaybackOld.class, intent);
		assertEquals("card# 7000XXXXXXXX0001", text(screen, R.id.cardNumberTxt));
		Dialog pin = dialog();
		assertEquals("Incorrect pin...", enterPin(pin, "4321"));
		enterPin(pin, "1234");
		assertFalse(pin.isShowing());
		assertEquals("200 Points", text(screen, R.id.paybackPointsTxt));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.paybackPointsTxt).getVisibility());

		// A fresh launch whose PIN dialog is cancelled finishes the screen.
		screen = launch(RedeemPaybackOld.class, intent);
		click(dialog(), R.id.dialogButtonCancel);
		assertTrue(screen.isFinishing());
	}
}
