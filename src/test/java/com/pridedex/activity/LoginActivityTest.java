/*
 * Checks registration on the login screen as it opens for a first receipt. It covers a new number
 * going on to SMS verification, the order of input refusals, the direct path to the brand list
 * when push ids match, and skipping registration. Before each test, registration is open and
 * show-cat is 1. signUp fills the first name, last name, mobile and privacy box, clicks the login
 * button and idles, so the request's result is handled before the asserts.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.pridedex.AppTestBase;
import com.pridedex.helpers.GCMHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Before
	public void openRegistration() {
		backend.closeRegistration(null);
		backend.setShowCat(1);
	}

	/** Stores a push id, as the install referrer's GCMHelper call does on a new install. */
	static String pushId() {
		// Registers for a push id and idles, so that the stored id can be read back.
		GCMHelper.checkAndRegisterGCMID(RuntimeEnvironment.getApplication());
		idle();
		return GCMHelper.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	/** The login screen as the first screen opens it once a first receipt is stored. */
	static LoginActivity firstReceiptLogin() {
		return launch(LoginActivity.class, new Intent().putExtra("is_first_receipt", 1));
	}

	static void signUp(LoginActivity login, String first, String last, String mobile, boolean agree) {
		((EditText) login.findViewById(R.id.loginName)).setText(first);
		((EditText) login.findViewById(R.id.lastName)).setText(last);
		((EditText) login.findViewById(R.id.loginEmail)).setText(mobile);
		((CheckBox) login.findViewById(R.id.privacyCheckBox)).setChecked(agree);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
	}

	@Test
	public void aNewNumberGoesOnToVerification() {
		// A push id exists before sign-up while the new number has none verified, so the screen
		// sends it to verification.
		String pushId = pushId();
		Fyda_First_Screen first = next(launch(SplashActivity.class, null), Fyda_First_Screen.class);
		prefs().edit().putString(UploadReceiptFirst.FIRST_RECEIPT, "[\"/sdcard/r.jpg\"]").commit();
		Fyda_First_ScreenTest.click(first, "Upload a receipt");
		LoginActivity login = next(first, LoginActivity.class);

		signUp(login, "Asha", "Rao", "9811170101", true);
		NumberValidationActivity verify = next(login, NumberValidationActivity.class);
		int userId = backend.userId("9811170101");
		Intent sent = verify.getIntent();
		// The verification screen gets the user id, its u_code, the push id and the first-receipt
		// flag as extras.
		assertEquals("" + userId, sent.getStringExtra("user_id"));
		assertEquals(backend.uCode(userId), sent.getStringExtra("u_code"));
		assertEquals(pushId, sent.getStringExtra("generated_gcm"));
		assertEquals(1, sent.getIntExtra("is_first_receipt", 0));
		assertTrue(backend.lastSms("9811170101").startsWith("Your one-time code is"));
		// Nothing is stored locally before verification, and the login screen finishes with result
		// code 2.
		assertEquals(0, db().getRowCount());
		assertEquals(2, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusalsComeInTheCodesOrder() {
		LoginActivity login = firstReceiptLogin();
		// Each sign-up is refused by its first failing check. The name check on a blank last name
		// comes before the short number, then an empty number, an 11-digit number and the unticked
		// privacy box follow.
		signUp(login, "Asha", " ", "98111", false);
		assertEquals(login.getString(R.string.login_enter_valid_name), ShadowToast.getTextOfLatestToast());
		signUp(login, "Asha", "Rao", "", false);
		assertEquals(login.getString(R.string.login_enter_all_fields), ShadowToast.getTextOfLatestToast());
		signUp(login, "Asha", "Rao", "98111701021", false);
		assertEquals(login.getString(R.string.login_correct_number), ShadowToast.getTextOfLatestToast());
		signUp(login, "Asha", "Rao", "9811170102", false);
		assertEquals(login.getString(R.string.login_agree_privacy), ShadowToast.getTextOfLatestToast());
		// No refusal reaches the backend: the number is not registered and no screen starts.
		assertEquals(-1, backend.userId("9811170102"));
		assertNull(shadowOf(login).getNextStartedActivity());

		backend.closeRegistration("Sign-ups are paused");
		// With sign-ups closed, the screen toasts its own failure text, stores nothing and stays
		// open.
		signUp(login, "Asha", "Rao", "9811170102", true);
		assertEquals(login.getString(R.string.login_register_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db().getRowCount());
		assertFalse(login.isFinishing());
	}

	@Test
	public void matchingPushIdsStoreTheUserAndOpenTheBrandList() {
		// No push id yet, and a new number has none verified: the ids match
		backend.setShowCat(0);
		LoginActivity login = firstReceiptLogin();
		signUp(login, "Asha", "Rao", "9811170103", true);
		// With show-cat 0 the match opens the brand list, stores the backend's u_code and marks
		// the terms popup as shown.
		next(login, SearchByBrandList.class);
		assertEquals(backend.uCode(backend.userId("9811170103")), db().getUCode());
		assertEquals(login.getString(R.string.login_first_receipt_success), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean(SplashActivity.TERMS_POPUP_SHOWN, false));
	}

	@Test
	public void skipRegistersAPlaceholderUserAndOpensTheDashboard() {
		pushId();
		LoginActivity login = firstReceiptLogin();
		// The skip link marks login_skipped and opens the dashboard.
		login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
		idle();
		DashboardActivity dashboard = next(login, DashboardActivity.class);
		assertTrue(prefs().getBoolean("login_skipped", false));
		// The mobile stored locally is the placeholder's, and its u_code matches the backend's.
		String mobile = db().getMobileString();
		assertEquals(backend.uCode(backend.userId(mobile)), db().getUCode());
		// The stored u_code passes the dashboard's authenticated call
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewCategorie);
		assertTrue(grid.getAdapter().getCount() > 0);
	}
}
