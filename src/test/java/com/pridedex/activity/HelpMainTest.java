/*
 * Checks the help screens. It presses the help menu's buttons and reads their calls to the support
 * library back from the log under the Helpshift tag. It also opens the FAQ list and expands its
 * answers. helpshiftCalls collects each logged message in order, so the newest calls come last.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.helpers.GCMHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class HelpMainTest extends AppTestBase {

	private static List<String> helpshiftCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Helpshift"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void helpFromTheMenuOpensFaqsContactAndTheTour() {
		logIn("9811150001", 0);
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		// Menu item 10 of the dashboard opens the help screen.
		menuItem(dashboard, 10);
		HelpMain help = next(dashboard, HelpMain.class);

		help.findViewById(R.id.btnFAQ).performClick();
		assertTrue(helpshiftCalls().contains("showFAQs: HelpMain"));
		help.findViewById(R.id.btnFeedback).performClick();
		// The feedback button logs two calls in a row: first the conversation, then the device
		// token registration with the stored push id.
		List<String> calls = helpshiftCalls();
		assertEquals("showConversation: HelpMain", calls.get(calls.size() - 2));
		assertEquals("registerDeviceToken: " + GCMHelper.getRegistrationId(help), calls.get(calls.size() - 1));

		help.findViewById(R.id.btnTour).performClick();
		TourSlidingActivity tour = next(help, TourSlidingActivity.class);
		// Opened from help, the tour carries from_first_screen false; the default of true makes a
		// missing extra fail.
		assertFalse(tour.getIntent().getBooleanExtra("from_first_screen", true));
	}

	@Test
	public void faqListExpandsItsAnswersAndThePlaceholderOpens() {
		// Nothing in the app starts HelpScreen or UnderConstructionActivity.
		HelpScreen faq = launch(HelpScreen.class, null);
		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.list);
		// Five FAQ groups, with only the first open at the start.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		assertEquals(faq.getString(R.string.help_desc_1), list.getExpandableListAdapter().getChild(0, 0));
		assertFalse(list.isGroupExpanded(1));
		// Group 1 sits below group 0 and its one answer in the flat list.
		list.performItemClick(null, 2, 2);
		assertTrue(list.isGroupExpanded(1));
		// getChildView builds the answer row for group 1, child 0, so its text can be read.
		TextView answer = (TextView) list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
				.findViewById(R.id.helpChildText);
		assertEquals(faq.getString(R.string.help_desc_2), answer.getText().toString());

		assertFalse(launch(UnderConstructionActivity.class, null).isFinishing());
	}
}
