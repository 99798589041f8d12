/*
 * Checks where each button of the first screen leads, finding the buttons by their shown text
 * because they are wired through android:onClick. click walks the window's view tree for a Button
 * with exactly that text, fails the test when none matches, then idles. The test reaches the
 * screen from the splash screen once. It relaunches the screen for each later path, since some
 * buttons finish it.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pridedex.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class Fyda_First_ScreenTest extends AppTestBase {

	/** Clicks the button that shows this text, as its android:onClick does. */
	static void click(Activity activity, String text) {
		View button = find(activity.getWindow().getDecorView(), text);
		if (button == null)
			throw new AssertionError("no button " + text);
		button.performClick();
		idle();
	}

	/**
	 * Searches depth first. A matching Button is returned at once; otherwise each child of a
	 * ViewGroup is searched in order and the first hit wins. A non-matching leaf gives null.
	 */
	private static View find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void eachButtonLeadsWhereItsHandlerSays() {
		// A fresh install goes from the splash screen to this one.
		Fyda_First_Screen first = next(launch(SplashActivity.class, null), Fyda_First_Screen.class);
		click(first, "Start earning now");
		// Start earning now opens the offer steps marked as the first offer and closes this
		// screen.
		assertTrue(started(first, Offer_Steps_Activity.class).getBooleanExtra("isFirstOffer", false));
		assertTrue(first.isFinishing());

		first = launch(Fyda_First_Screen.class, null);
		// The tour is started for a result with request code 2 and a flag saying it came from
		// here. This screen stays open, so Settings can be clicked next.
		click(first, "Take the tour");
		IntentForResult tour = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(TourSlidingActivity.class.getName(), tour.intent.getComponent().getClassName());
		assertEquals(2, tour.requestCode);
		assertTrue(tour.intent.getBooleanExtra("from_first_screen", false));
		click(first, "Settings");
		started(first, Setting.class);
		assertFalse(first.isFinishing());
		// No first receipt stored yet: the receipt screen
		click(first, "Upload a receipt");
		started(first, UploadReceiptFirst.class);
		assertTrue(first.isFinishing());

		// A first receipt stored: registration, for a result
		PreferenceManager.getDefaultSharedPreferences(first).edit()
				.putString(UploadReceiptFirst.FIRST_RECEIPT, "[\"/sdcard/r.jpg\"]").commit();
		// A new launch is needed because the upload button finished the last one. With a first
		// receipt stored, the same button now asks for registration, for a result, with
		// is_first_receipt 1.
		first = launch(Fyda_First_Screen.class, null);
		click(first, "Upload a receipt");
		IntentForResult login = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.intent.getIntExtra("is_first_receipt", 0));

		first = launch(Fyda_First_Screen.class, null);
		// Home opens the dashboard and closes this screen.
		click(first, "Home");
		started(first, DashboardActivity.class);
		assertTrue(first.isFinishing());
	}
}
