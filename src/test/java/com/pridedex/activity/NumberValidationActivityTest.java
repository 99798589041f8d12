/*
 * Covers the code-confirmation screen reached after sign-up from the first-receipt login. A typed
 * or SMS-filled code is checked against the backend fake; success stores the user's u_code locally
 * and opens the dashboard. A wrong or missing code keeps the screen open with no local user row,
 * and cancel finishes with the number unverified. After 20 seconds a dialog lets the user continue
 * without the code. SMS arrive as broadcasts built by smsReceived, and only those from AD-FYDAPP
 * fill the code.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.pridedex.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class NumberValidationActivityTest extends AppTestBase {

	/** Registers a new number from the first-receipt login, which opens this screen. */
	private static NumberValidationActivity register(String mobile) {
		LoginActivityTest.pushId();
		LoginActivity login = LoginActivityTest.firstReceiptLogin();
		LoginActivityTest.signUp(login, "Asha", "Rao", mobile, true);
		return next(login, NumberValidationActivity.class);
	}

	private static void enter(NumberValidationActivity screen, String code) {
		((EditText) screen.findViewById(R.id.editText1)).setText(code);
		// Calls the button handler directly with no view, then idles so the verify request's
		// outcome is applied.
		screen.verify(null);
		idle();
	}

	private static void receiveSms(String from, String text) {
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(from, text));
		idle();
	}

	@Test
	public void theSentCodeVerifiesAndOpensTheDashboard() {
		NumberValidationActivity screen = register("9811170201");
		// The code the backend sent for this number is the one typed.
		enter(screen, backend.lastCode("9811170201"));
		DashboardActivity dashboard = next(screen, DashboardActivity.class);
		assertTrue(screen.isFinishing());
		// The locally saved u_code equals the backend's for that user; a different stored code
		// makes later loads fail authentication.
		assertEquals(backend.uCode(backend.userId("9811170201")), db().getUCode());
		assertTrue(db().checkAuthorised());
		assertEquals(screen.getString(R.string.login_first_receipt_success), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewCategorie);
		assertTrue(grid.getAdapter().getCount() > 0);
	}

	@Test
	public void anSmsFromTheAppsSenderFillsInTheCode() {
		NumberValidationActivity screen = register("9811170202");
		String text = backend.lastSms("9811170202");
		// The same text from another sender leaves the field empty; from AD-FYDAPP it fills in the
		// code and verifies without a tap.
		receiveSms("AD-PROMOS", text);
		assertEquals("", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		receiveSms("AD-FYDAPP", text);
		assertEquals(backend.lastCode("9811170202"), ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		next(screen, DashboardActivity.class);
		assertEquals(backend.uCode(backend.userId("9811170202")), db().getUCode());
	}

	@Test
	public void aMissingOrWrongCodeIsRefused() {
		NumberValidationActivity screen = register("9811170203");
		enter(screen, "");
		assertEquals("Please enter the code you received", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the one sent: 1111 if the sent code is 0000, else 0000.
		enter(screen, "0000".equals(backend.lastCode("9811170203")) ? "1111" : "0000");
		assertEquals("Number Not Verified", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Neither failure wrote a local user row.
		assertEquals(0, db().getRowCount());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cancelRecordsTheNumberAsNotVerified() {
		NumberValidationActivity screen = register("9811170204");
		// Cancel finishes the screen, leaves the number unauthorised and writes no user row.
		screen.cancel(null);
		assertTrue(screen.isFinishing());
		assertFalse(db().checkAuthorised());
		assertEquals(0, db().getRowCount());
	}

	@Test
	public void after20SecondsTheDialogLetsTheUserInWithoutTheCode() {
		NumberValidationActivity screen = register("9811170205");
		// Advancing the clock 20 s shows the delayed dialog; its OK lets the user in and still
		// stores the backend u_code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		idle();
		next(screen, DashboardActivity.class);
		assertEquals(backend.uCode(backend.userId("9811170205")), db().getUCode());
	}

	private static Intent opened(String from, String oldUser, String mobile) {
		// Extras for opening the screen outside sign-up; only login_from, old_user and mob_no vary
		// between calls.
		return new Intent().putExtra("login_from", from).putExtra("old_user", oldUser).putExtra("mob_no", mobile)
				.putExtra("user_id", "7").putExtra("received_gcm", "g").putExtra("generated_gcm", "g")
				.putExtra("user_gender", "male").putExtra("facebook_id", "5");
	}

	@Test
	public void noTimeoutDialogOnceClosedOrWhileTheNumberIsTyped() {
		// The first screen is destroyed right after setup and the second, opened from facebook,
		// stays open; after 20 s neither has shown a dialog.
		Robolectric.buildActivity(NumberValidationActivity.class, opened("number", "1", "9811170206"))
				.setup().destroy();
		launch(NumberValidationActivity.class, opened("facebook", "0", "0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anSmsIsHandledOnceAfterSeveralResumes() {
		LoginActivityTest.pushId();
		LoginActivity login = LoginActivityTest.firstReceiptLogin();
		LoginActivityTest.signUp(login, "Asha", "Rao", "9811170207", true);
		ActivityController<NumberValidationActivity> screen = Robolectric
				.buildActivity(NumberValidationActivity.class, started(login, NumberValidationActivity.class)).setup();
		// Repeated resumes must not multiply the SMS handling: one SMS starts the dashboard once
		// and nothing after it.
		screen.pause().resume().pause().resume();
		receiveSms("AD-FYDAPP", backend.lastSms("9811170207"));
		started(screen.get(), DashboardActivity.class);
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}
}
