/*
 * Tests the profile screen. It loads a logged-in user's details, validates each field on submit,
 * saves through a confirm dialog and reloads the saved values. It also covers a refused session
 * and an email that already belongs to another user.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class ViewEditProfileTest extends CashTestBase {

	/**
	 * Clicks submit and returns the toast it raised. This suits validation failures, which toast
	 * without opening the dialog.
	 */
	private static String submit(ViewEditProfile profile) {
		click(profile, R.id.btnSubmit);
		return toast();
	}

	@Test
	public void sideMenuProfileIsLoadedSavedAndShownOnTheNextLoad() {
		logIn("9840000001", 50);
		DashboardActivity dash = dashboard();
		// Side menu item 8 opens the profile screen.
		menuItem(dash, 8);
		ViewEditProfile profile = next(dash, ViewEditProfile.class);
		assertEquals("Asha", text(profile, R.id.userName));
		assertEquals("Test", text(profile, R.id.lastName));
		assertEquals("9840000001@mail.example", text(profile, R.id.loginEmail));
		assertEquals("9840000001", text(profile, R.id.contact));
		assertEquals("1990/1/1", text(profile, R.id.age));
		assertTrue(((RadioButton) profile.findViewById(R.id.maleButton)).isChecked());

		type(profile, R.id.userName, "Ashwini");
		((RadioButton) profile.findViewById(R.id.femaleButton)).setChecked(true);
		// A valid submit opens a confirm dialog instead of saving at once; only its OK button
		// saves.
		click(profile, R.id.btnSubmit);
		Dialog confirm = dialog();
		assertEquals(String.format(profile.getString(R.string.profile_title), 0),
				((TextView) confirm.findViewById(R.id.title)).getText().toString());
		click(confirm, R.id.dialogButtonOK);
		assertTrue(profile.isFinishing());
		// Saving closes the screen with result code 1.
		assertEquals(1, shadowOf(profile).getResultCode());

		profile = launch(ViewEditProfile.class, null);
		assertEquals("Ashwini", text(profile, R.id.userName));
		assertTrue(((RadioButton) profile.findViewById(R.id.femaleButton)).isChecked());
		// A second submit after a saved update is refused with profile_no_more_update, and the
		// screen stays open.
		assertEquals(profile.getString(R.string.profile_no_more_update), submit(profile));
		assertFalse(profile.isFinishing());
	}

	@Test
	public void refusedSessionShowsTheAuthErrorAndCloses() {
		// The user goes straight into the database, skipping logIn. The screen then toasts the
		// auth error and closes.
		db().addUser("9000000003", "3", "share3", "stale");
		ViewEditProfile profile = launch(ViewEditProfile.class, null);
		assertEquals(profile.getString(R.string.auth_error_text), toast());
		assertTrue(profile.isFinishing());
	}

	@Test
	public void submitRefusesBadInputAndAnEmailOfSomeoneElse() {
		logIn("9840000002", 0);
		ViewEditProfile profile = launch(ViewEditProfile.class, null);
		// Each step breaks one field and then restores it before the next, so each message comes
		// from a single failing check.
		type(profile, R.id.lastName, "");
		assertEquals("Please Enter All Fields.", submit(profile));
		type(profile, R.id.lastName, "Test");
		type(profile, R.id.loginEmail, "asha@mail");
		assertEquals("Please Enter Valid Email.", submit(profile));
		type(profile, R.id.loginEmail, "asha@mail.example");
		type(profile, R.id.contact, "984000000");
		assertEquals("Please Enter 10 Digit Mobile Number Excluding Starting Zero.", submit(profile));
		type(profile, R.id.contact, "9840000002");
		((RadioGroup) profile.findViewById(R.id.genderRG)).clearCheck();
		assertEquals("Please Select Gender.", submit(profile));
		((RadioButton) profile.findViewById(R.id.maleButton)).setChecked(true);
		Spinner years = (Spinner) profile.findViewById(R.id.yearSpinner);
		// The last year in the spinner is too recent to be 18 or older.
		years.setSelection(years.getCount() - 1);
		// Idling lets the spinner's selection reach the screen before submit reads it.
		idle();
		assertEquals("You must be at least 18 yrs old...", submit(profile));
		years.setSelection(90);
		idle();

		// Every field is now valid, so the dialog opens, but the server refuses the email and the
		// screen stays open.
		click(profile, R.id.btnSubmit);
		click(dialog(), R.id.dialogButtonOK);
		assertEquals("Email id already exists, please enter a different email id", toast());
		assertFalse(profile.isFinishing());
	}
}
