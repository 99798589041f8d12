/*
 * Walks the four-page tour with its Prev, Next, Skip and Done buttons, and checks which screen
 * each exit leads to. It also checks the result code the tour hands back.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pridedex.AppTestBase;

import org.junit.Test;

public class TourSlidingActivityTest extends AppTestBase {

	/**
	 * Clicking alone is not enough, because idling runs the queued page change before the test
	 * reads any state.
	 */
	private static void press(TourSlidingActivity tour, int button) {
		tour.findViewById(button).performClick();
		idle();
	}

	private static int shown(TourSlidingActivity tour, int button) {
		return tour.findViewById(button).getVisibility();
	}

	/**
	 * Only pages the ViewPager currently holds as children are searched. With the default
	 * offscreen limit of one, page 0 is gone once page 3 is current.
	 */
	private static boolean showsPage(ViewPager pager, int text) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((TextView) pager.getChildAt(i).findViewById(R.id.tourText)).getText().toString()
					.equals(pager.getContext().getString(text)))
				return true;
		return false;
	}

	@Test
	public void fourPagesThenDoneGoesToTheFirstReceipt() {
		Fyda_First_Screen first = next(launch(SplashActivity.class, null), Fyda_First_Screen.class);
		Fyda_First_ScreenTest.click(first, "Take the tour");
		TourSlidingActivity tour = next(first, TourSlidingActivity.class);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, shown(tour, R.id.buttonPrev));
		assertTrue(showsPage(pager, R.string.tour_slide1));

		// Three presses move from item 0 to item 3, the last of the four pages.
		for (int i = 0; i < 3; i++)
			press(tour, R.id.buttonNext);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(showsPage(pager, R.string.tour_slide5));
		assertFalse(showsPage(pager, R.string.tour_slide1));
		assertEquals(View.GONE, shown(tour, R.id.buttonNext));
		assertEquals(View.GONE, shown(tour, R.id.buttonSkip));
		assertEquals(View.VISIBLE, shown(tour, R.id.buttonDone));
		// Going back one page must hide Done again; the Next press that follows returns to the
		// last page so that Done can be pressed.
		press(tour, R.id.buttonPrev);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, shown(tour, R.id.buttonDone));
		press(tour, R.id.buttonNext);

		press(tour, R.id.buttonDone);
		assertEquals(UploadReceiptFirst.class.getName(),
				shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shadowOf(tour).getResultCode());
		assertTrue(tour.isFinishing());
		// The result closes the first screen as well
		shadowOf(first).receiveResult(tour.getIntent(), 2, null);
		assertTrue(first.isFinishing());
	}

	@Test
	public void skipGoesToTheDashboardOrRegistrationAndOnlyClosesFromHelp() {
		// With from_first_screen false, Skip only finishes the tour and starts nothing.
		Intent fromHelp = new Intent().putExtra("from_first_screen", false);
		TourSlidingActivity tour = launch(TourSlidingActivity.class, fromHelp);
		press(tour, R.id.buttonSkip);
		assertTrue(tour.isFinishing());
		assertNull(shadowOf(tour).getNextStartedActivity());

		// A stored first-receipt list with no login sends Skip to LoginActivity, and
		// is_first_receipt is 1 on that intent.
		PreferenceManager.getDefaultSharedPreferences(tour).edit()
				.putString(UploadReceiptFirst.FIRST_RECEIPT, "[\"/sdcard/r.jpg\"]").commit();
		tour = launch(TourSlidingActivity.class, null);
		press(tour, R.id.buttonSkip);
		Intent login = shadowOf(tour).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("is_first_receipt", 0));

		// Once logged in, Skip opens the dashboard instead, and the tour sets result code 2.
		logIn("9811170001", 0);
		tour = launch(TourSlidingActivity.class, null);
		press(tour, R.id.buttonSkip);
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shadowOf(tour).getResultCode());
	}
}
