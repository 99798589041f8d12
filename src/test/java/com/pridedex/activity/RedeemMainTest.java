/*
 * Exercises the cash screen reached from the piggy menu, RedeemMain, and the ViewCash screen it
 * can lead to. Each test logs a user in against the test backend, opens the screen and drives it
 * through taps, dialogs and broadcasts. Together the tests cover the shown balance, the choice of
 * redeem option, the phone-number verification dialog (typed code or code taken from an SMS), the
 * detour through an unfilled profile, dialog de-duplication across a stop and restart, and a
 * refused session. Backend popups set in a test are cleared right after use so they touch only the
 * screen meant.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridedex.library.DatabaseHandler;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class RedeemMainTest extends CashTestBase {

	/** Logs a user in, then moves the account to another, unverified number, as a profile edit does. */
	private String logInUnverified(String mobile, String newMobile, int balance) throws JSONException {
		// The profile post reuses the new session's u_code and sends newMobile as user_contact, so
		// the account's number is no longer the verified one the user logged in with.
		int userId = logIn(mobile, balance);
		post("submit_user_details", "user_id", userId, "u_code", backend.uCode(userId), "user_name", "Asha",
				"last_name", "Test", "user_email", mobile + "@mail.example", "user_contact", newMobile);
		return newMobile;
	}

	/**
	 * Opens RedeemMain directly with the menu extra set to 1, skipping the dashboard the first
	 * test goes through.
	 */
	private static RedeemMain viewCash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemMain.class).putExtra("menu", 1);
		return launch(RedeemMain.class, intent);
	}

	@Test
	public void piggyShowsTheBalanceAndOpensTheChosenWay() {
		logIn("9810000001", 120);
		DashboardActivity dash = dashboard();
		click(dash, R.id.menu_pigy);
		RedeemMain main = next(dash, RedeemMain.class);
		assertEquals("Rs. 120", text(main, R.id.account_money_detail_text));

		// With no radio checked the button only toasts; after that each checked option must start
		// its own screen for a result, Mobile first and then Payback.
		click(main, R.id.btnRedeem);
		assertEquals("Please select a Redeem option...", toast());
		int[] radios = { R.id.radioMobile, R.id.radioPayback };
		Class<?>[] screens = { RedeemMobile.class, RedeemPayback.class };
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			click(main, R.id.btnRedeem);
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		// The popup is attached to the balance call, so it is shown by the PayU screen when that
		// screen loads its balance.
		backend.setPopup("get_user_balance", "PayU is coming", "Redeem through PayU soon.");
		((RadioButton) main.findViewById(R.id.radioPayU)).setChecked(true);
		click(main, R.id.btnRedeem);
		RedeemPayU payU = next(main, RedeemPayU.class);
		// Cleared as soon as the PayU screen is open, so only that launch gets the popup; the
		// assertions below read the dialog it already showed.
		backend.setPopup("get_user_balance", null, null);
		assertEquals("Rs. 120", text(payU, R.id.account_money_detail_text));
		assertEquals("PayU is coming", ((TextView) dialog().findViewById(R.id.gTitle)).getText().toString());
		assertEquals("Redeem through PayU soon.", ((TextView) dialog().findViewById(R.id.gDesc)).getText().toString());
	}

	@Test
	public void unverifiedNumberIsVerifiedWithTheTypedCode() throws Exception {
		String mobile = logInUnverified("9810000002", "9810000012", 80);
		DashboardActivity dash = dashboard();
		click(dash, R.id.menu_pigy);
		RedeemMain main = next(dash, RedeemMain.class);
		// The verification dialog is up as soon as the screen opens, and while the number is
		// unverified the balance reads Rs. 0 although the account holds 80.
		Dialog verify = dialog();
		assertTrue(verify.isShowing());
		assertEquals("Rs. 0", text(main, R.id.account_money_detail_text));
		assertTrue(((TextView) verify.findViewById(R.id.desc)).getText().toString().contains(mobile));

		// Checked in order: an empty code is refused, resend succeeds and leaves its button
		// enabled, and the wrong code 0000 is refused with the dialog left open.
		click(verify, R.id.dialogButtonOK);
		assertEquals("Please enter the code you received", toast());
		click(verify, R.id.dialogButtonResend);
		assertEquals("Resent Successfully", toast());
		assertTrue(verify.findViewById(R.id.dialogButtonResend).isEnabled());
		EditText code = (EditText) verify.findViewById(R.id.editText1);
		code.setText("0000");
		click(verify, R.id.dialogButtonOK);
		assertEquals("Number Not verified", toast());
		assertTrue(verify.isShowing());

		// Only the code the backend last sent closes the dialog, after which the real balance of
		// 80 appears.
		code.setText(backend.lastCode(mobile));
		click(verify, R.id.dialogButtonOK);
		assertEquals("Number Verified Successfully", toast());
		assertFalse(verify.isShowing());
		assertEquals("Rs. 80", text(main, R.id.account_money_detail_text));
	}

	@Test
	public void codeFromTheAppsSenderIsFilledInAndVerified() throws Exception {
		String mobile = logInUnverified("9810000003", "9810000013", 60);
		// RECEIVE_SMS is granted before launch, as the screen reads incoming texts only with that
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		RedeemMain main = viewCash();
		Dialog verify = dialog();
		click(verify, R.id.dialogButtonResend);
		String message = backend.lastSms(mobile);

		// The same message from any sender but AD-FYDAPP is ignored and leaves the code field
		// empty; from AD-FYDAPP the code is filled in and verification completes without a tap.
		main.sendBroadcast(smsReceived("AD-OTHERS", message));
		idle();
		assertEquals("", ((EditText) verify.findViewById(R.id.editText1)).getText().toString());
		main.sendBroadcast(smsReceived("AD-FYDAPP", message));
		idle();
		assertEquals(backend.lastCode(mobile), ((EditText) verify.findViewById(R.id.editText1)).getText().toString());
		assertFalse(verify.isShowing());
		assertEquals("Rs. 60", text(main, R.id.account_money_detail_text));
	}

	@Test
	public void unfilledProfileOpensTheProfileWhichLeadsToViewCash() throws Exception {
		// A user registered without a profile is sent to ViewEditProfile for request code 101,
		// with is_from_redeem set on the intent.
		registerWithoutProfile("9810000004");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		RedeemMain main = viewCash();
		// Peeked rather than taken, so the following next call can still pick up the same started
		// intent.
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(101, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		ViewEditProfile profile = next(main, ViewEditProfile.class);
		assertTrue(started.getBooleanExtra("is_from_redeem", false));

		type(profile, R.id.lastName, "Kumar");
		type(profile, R.id.loginEmail, "kiran@mail.example");
		((RadioButton) profile.findViewById(R.id.femaleButton)).setChecked(true);
		((Spinner) profile.findViewById(R.id.yearSpinner)).setSelection(95);
		idle();
		click(profile, R.id.btnSubmit);
		assertTrue(profile.isFinishing());
		// The profile's result is delivered to RedeemMain by hand; on receiving it RedeemMain
		// finishes, while the profile screen itself starts ViewCash.
		shadowOf(main).receiveResult(started, shadowOf(profile).getResultCode(), null);
		assertTrue(main.isFinishing());

		ViewCash cash = next(profile, ViewCash.class);
		assertEquals("Rs. 0", text(cash, R.id.account_money_detail_text));
		// For this user ViewCash starts nothing on its own; only tapping Mobile opens
		// RedeemMobile.
		assertNull(shadowOf(cash).getNextStartedActivity());
		click(cash, R.id.btnMobile);
		assertEquals(RedeemMobile.class.getName(),
				shadowOf(cash).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void viewCashKeepsOneVerificationDialogOverALockedScreen() throws Exception {
		logInUnverified("9810000005", "9810000015", 40);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewCash.class).putExtra("menu", 1);
		// After setup the screen goes through a full stop and restart; counting only dialogs still
		// showing, exactly one verification dialog must remain rather than a second stacked on the
		// first.
		ActivityController<ViewCash> controller = Robolectric.buildActivity(ViewCash.class, intent).setup();
		idle();
		controller.pause().stop().restart().start().resume();
		idle();
		int showing = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			showing += dialog.isShowing() ? 1 : 0;
		assertEquals(1, showing);
	}

	@Test
	public void refusedSessionShowsTheAuthError() {
		// A stored login row whose code the backend does not accept makes the balance call fail:
		// the auth error is toasted and the balance stays Rs. 0.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("9000000001", "1",
				"share1", "stale");
		RedeemMain main = viewCash();
		assertEquals(main.getString(R.string.auth_error_text), toast());
		assertEquals("Rs. 0", text(main, R.id.account_money_detail_text));
	}
}
