/*
 * Tests the push path from broadcast to screen: push() sends the GCM receive broadcast with string
 * extras, the receiver stores the message in the local notifications table and posts a system
 * notification, and tap() takes the intent out of that notification's PendingIntent so a test can
 * launch the screen it opens. Tests cover HTML tags kept in storage but removed for display, the
 * screen each note type opens, the approved-receipt counters, pushes that show nothing, and
 * registration of the push id with the test backend.
 */
package com.pridedex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.activity.BrandDetailList;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.GeneralNotification;
import com.pridedex.activity.LeaderBoardActivity;
import com.pridedex.activity.R;
import com.pridedex.activity.ReceiptApprovedNotification;
import com.pridedex.activity.SearchByBrandList;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class GcmBCReceiverTest extends AppTestBase {

	/** Sends a push as the system delivers it: the GCM broadcast, with the extras as strings. */
	public static void push(String... extras) {
		// Uses the GCM receive action with the app package as category, the form in which pushes
		// arrive from the system.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.pridedex.activity");
		// Arguments alternate key and value, so the count must be even or the last key has no
		// value to read.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	public static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notifications still posted come back, which is how the tests see one cleared after
		// its message is opened.
		return shadowOf(nm).getAllNotifications();
	}

	/** The screen that tapping the notification with this title opens. */
	public static Intent tap(String title) {
		for (Notification n : notifications())
			if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))
				return shadowOf(n.contentIntent).getSavedIntent();
		throw new AssertionError("no notification " + title);
	}

	private static Cursor inbox() {
		Cursor c = new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllNotifications();
		// Positioned on the first row, which is the newest in getAllNotifications order.
		c.moveToFirst();
		return c;
	}

	@Test
	public void pushIsStoredNotifiedAndItsTapOpensTheMessage() {
		logIn("9811110001", 0);
		// Title and message carry HTML tags; the stored row keeps them, while the notification
		// shows plain text.
		push("title", "<b>Cash</b> week", "message", "Earn <i>double</i> today", "note_type", "5");

		Cursor row = inbox();
		assertEquals(1, row.getCount());
		assertEquals("<b>Cash</b> week", row.getString(1));
		// Column 1 is the title, 3 the note type, and 5 the read flag, which stays 0 until the
		// message is opened.
		assertEquals("5", row.getString(3));
		assertEquals(0, row.getInt(5));
		Notification n = notifications().get(0);
		assertEquals("Cash week", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Earn double today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = tap("Cash week");
		assertEquals(GeneralNotification.class.getName(), tap.getComponent().getClassName());
		GeneralNotification screen = launch(GeneralNotification.class, tap);
		assertEquals("Earn double today", ((TextView) screen.findViewById(R.id.noteText)).getText().toString());
		// Opening the message marks its row read and clears its notification.
		assertEquals(1, inbox().getInt(5));
		assertTrue(notifications().isEmpty());
		// onFinish moves on to the leader board and finishes this screen.
		screen.onFinish(null);
		next(screen, LeaderBoardActivity.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eachKindOfPushOpensItsScreenAndApprovalsAreCounted() {
		logIn("9811110002", 0);
		// A new_offer push opens that brand's detail list with from_notification set.
		push("title", "New offers", "message", "Fresh Dairy has new offers", "note_type", "new_offer",
				"brand_id", "61", "brand_name", "Fresh Dairy");
		Intent tap = tap("New offers");
		assertEquals(BrandDetailList.class.getName(), tap.getComponent().getClassName());
		assertEquals("61", tap.getStringExtra("brand_id"));
		assertTrue(tap.getBooleanExtra("from_notification", false));

		push("title", "Receipts checked", "message", "See your brands", "note_type", "rejected_approved");
		assertEquals(SearchByBrandList.class.getName(), tap("Receipts checked").getComponent().getClassName());

		Context app = RuntimeEnvironment.getApplication();
		// The approved count starts at zero and each approval push raises it, reaching 2 after the
		// two below; an approval also sets first_receipt_approved.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("num_receipts_approved", 0));
		push("title", "Approved", "message", "Your Fresh Dairy receipt is approved", "note_type", "0",
				"receipt_approved", "1", "brand_id", "61", "brand_name", "Fresh Dairy");
		push("title", "Approved again", "message", "Another one", "note_type", "0",
				"receipt_approved", "1", "brand_id", "63", "brand_name", "Bonus offers");
		tap = tap("Approved again");
		assertEquals(ReceiptApprovedNotification.class.getName(), tap.getComponent().getClassName());
		// An approval is not a rejection, so is_rejected arrives as -1, and the intent carries the
		// brand of the latest push.
		assertEquals(-1, tap.getIntExtra("is_rejected", 0));
		assertEquals("Bonus offers", tap.getStringExtra("brand_name"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_receipt_approved", false));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("num_receipts_approved", 0));
		// Every push above has its own inbox row: four in all.
		assertEquals(4, inbox().getCount());
	}

	@Test
	public void anApprovalWithoutBrandIsShownAndItsDashboardButtonOpensTheDashboardAlone() {
		logIn("9811110006", 0);
		push("title", "Approved", "message", "Your receipt is approved", "note_type", "0", "receipt_approved", "1");
		Intent tap = tap("Approved");
		assertEquals(ReceiptApprovedNotification.class.getName(), tap.getComponent().getClassName());
		ReceiptApprovedNotification screen = launch(ReceiptApprovedNotification.class, tap);
		screen.onDashboard(null);
		started(screen, DashboardActivity.class);
		// Only the dashboard starts, with nothing queued after it.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEarlierNotificationStillOpensAfterALaterOne() {
		logIn("9811110007", 0);
		push("title", "First", "message", "One", "note_type", "0");
		push("title", "Second", "message", "Two", "note_type", "0");
		for (Notification n : notifications())
			assertFalse(shadowOf(n.contentIntent).isCanceled());
		assertEquals("One", tap("First").getStringExtra("message"));
	}

	@Test
	public void rejectedReceiptPushLeadsBackToItsBrand() {
		logIn("9811110003", 0);
		push("title", "Receipt rejected", "message", "Please upload it again", "note_type", "0",
				"is_rejected", "1", "product_id", "61", "brand_id", "61", "brand_name", "Fresh Dairy");
		GeneralNotification screen = launch(GeneralNotification.class, tap("Receipt rejected"));
		// Back from a rejection message leads to that brand's list and sets was_receipt_rejected.
		screen.onBackPressed();
		BrandDetailList brand = next(screen, BrandDetailList.class);
		assertEquals("61", brand.getIntent().getStringExtra("brand_id"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(brand).getBoolean("was_receipt_rejected", false));
		// Column 4 holds 61, the id sent as both product and brand.
		assertEquals(61, inbox().getInt(4));
	}

	@Test
	public void helpshiftAndUntitledPushesShowNothing() {
		logIn("9811110004", 0);
		// A push with origin helpshift goes to the Helpshift handler, seen here only through its
		// log, and not to the inbox.
		push("origin", "helpshift", "title", "Support replied", "message", "We answered you");
		boolean handed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Helpshift"))
			handed |= item.msg.startsWith("handlePush");
		assertTrue(handed);
		// A push missing its title or its message is neither stored nor shown.
		push("message", "No title here", "note_type", "0");
		push("title", "No message here", "note_type", "0");
		assertEquals(0, inbox().getCount());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushIdIsRegisteredAndSentToTheServer() {
		int userId = logIn("9811110005", 0);
		Context app = RuntimeEnvironment.getApplication();
		// There is no registration id before the dashboard starts; launching it registers one and
		// sends it to the backend for this user.
		assertEquals("", GCMHelper.getRegistrationId(app));
		launch(DashboardActivity.class, null);
		String regId = GCMHelper.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals(regId, backend.gcmId(userId));
	}
}
