/*
 * Exercises the notification inbox and the two message screens it opens. Pushes come through the
 * GCM receiver test's push helper and are stored locally. They are listed newest first, grey until
 * opened and white after. GeneralNotification's close routes by note_type to a target screen, or
 * to the splash screen when nobody is logged in. ReceiptApprovedNotification shares an invite
 * link, opens the ShareLinkMyFBActivityNew screen, the brand picker for another upload, or the
 * dashboard. Row colours and titles are read by building adapter views directly.
 */
package com.pridedex.activity;

import static com.pridedex.receivers.GcmBCReceiverTest.push;
import static com.pridedex.receivers.GcmBCReceiverTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyNotificationsTest extends AppTestBase {

	/**
	 * Builds a fresh row view for the position and reads its mainBG colour; the cast holds only
	 * while that background is a plain ColorDrawable.
	 */
	private static int background(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((ColorDrawable) row.findViewById(R.id.mainBG).getBackground()).getColor();
	}

	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.noteTitle)).getText().toString();
	}

	/**
	 * Builds the intent a push would give GeneralNotification; the test checks cat_id after note
	 * type 3 and brand_id after note type 4.
	 */
	private static Intent message(String noteType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralNotification.class);
		intent.putExtra("note_id", "1");
		intent.putExtra("note_type", noteType);
		intent.putExtra("message", "Hello");
		intent.putExtra("cat_id", "2");
		intent.putExtra("brand_id", "64");
		return intent;
	}

	@Test
	public void inboxFromTheMenuListsNewestFirstAndMarksOpenedOnesRead() {
		logIn("9811130001", 0);
		push("title", "Receipts checked", "message", "One approved, one rejected", "note_type", "rejected_approved");
		// Backdating the first push by an hour gives the rows distinct timestamps, so the second
		// push, whose HTML title must show as plain text, is listed first.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE notifications SET timestamp = datetime('now', '-1 hour')");
		push("title", "New <b>brands</b>", "message", "See what's new", "note_type", "2");
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		menuItem(dashboard, 5);
		// The menu's start is captured and cleared, then the inbox is built from that same intent
		// so it opens as the menu launched it.
		Intent opened = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MyNotifications.class.getName(), opened.getComponent().getClassName());
		shadowOf(dashboard).clearNextStartedActivities();
		ActivityController<MyNotifications> inbox = Robolectric.buildActivity(MyNotifications.class, opened).setup();
		idle();

		ListView list = (ListView) inbox.get().findViewById(R.id.listReceiptsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("New brands", title(list, 0));
		assertEquals(Color.parseColor("#CCCCCC"), background(list, 0));
		assertEquals(Color.parseColor("#CCCCCC"), background(list, 1));

		// Opening row 0 and closing its message starts nothing more; after a resume reloads the
		// list, that row is white while the unopened row stays grey.
		list.performItemClick(null, 0, 0);
		Intent general = shadowOf(inbox.get()).getNextStartedActivity();
		assertEquals(GeneralNotification.class.getName(), general.getComponent().getClassName());
		GeneralNotification screen = launch(GeneralNotification.class, general);
		screen.onFinish(null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		inbox.pause().resume();
		idle();
		list = (ListView) inbox.get().findViewById(R.id.listReceiptsList);
		assertEquals(Color.WHITE, background(list, 0));
		assertEquals(Color.parseColor("#CCCCCC"), background(list, 1));

		// A rejected_approved note opens ReceiptApprovedNotification, and closing it finishes
		// without starting another screen.
		list.performItemClick(null, 1, 1);
		ReceiptApprovedNotification approved = next(inbox.get(), ReceiptApprovedNotification.class);
		approved.onFinish(null);
		assertNull(shadowOf(approved).getNextStartedActivity());
		assertTrue(approved.isFinishing());
	}

	@Test
	public void closingAMessageLeadsWhereItsTypeSays() {
		logIn("9811130002", 0);
		// Index i is the note_type sent and holds the screen expected on close; types 2 and 3 both
		// lead to SearchByBrandList.
		Class<?>[] targets = { DashboardActivity.class, InviteFriendsActivity.class, SearchByBrandList.class,
				SearchByBrandList.class, BrandDetailList.class, LeaderBoardActivity.class, RedeemMain.class,
				MyReceipts.class };
		for (int type = 0; type < targets.length; type++) {
			GeneralNotification screen = launch(GeneralNotification.class, message("" + type));
			screen.onFinish(null);
			idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals("note_type " + type, targets[type].getName(), next.getComponent().getClassName());
			if (type == 3)
				assertEquals("2", next.getStringExtra("cat_id"));
			if (type == 4)
				assertEquals("64", next.getStringExtra("brand_id"));
		}
		// With no note_type, back leads to the dashboard, as type 0 does.
		GeneralNotification screen = launch(GeneralNotification.class, message(null));
		screen.onBackPressed();
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingWithoutALoginGoesToTheStart() {
		GeneralNotification screen = launch(GeneralNotification.class, message("5"));
		// Without a login the notification settings link is hidden and close leads to
		// SplashActivity.
		assertEquals(View.GONE, screen.findViewById(R.id.manageNotificationsTxt).getVisibility());
		screen.onFinish(null);
		next(screen, SplashActivity.class);
	}

	@Test
	public void approvedReceiptScreenSharesTheInviteLinkAndMovesOn() {
		int userId = logIn("9811130003", 0);
		push("title", "Approved", "message", "Your <b>Fresh Dairy</b> receipt is approved", "note_type", "0",
				"receipt_approved", "1", "brand_id", "61", "brand_name", "Fresh Dairy");
		ReceiptApprovedNotification screen = launch(ReceiptApprovedNotification.class, tap("Approved"));
		// The bold markup in the pushed message is dropped from the shown text.
		assertEquals("Your Fresh Dairy receipt is approved",
				((TextView) screen.findViewById(R.id.noteText)).getText().toString());

		screen.onTellFriends(null);
		idle();
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text names the brand, then the invite link built from PD plus the user id.
		assertTrue(text, text.startsWith("I just earned cashback on Fresh Dairy with PrideDex. Join me!\n"
				+ "https://invite.example/r/PD" + userId));

		screen.onShareFB(null);
		idle();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareLinkMyFBActivityNew.class.getName(), share.getComponent().getClassName());
		// The link passed to the share screen is the tail of the same text, so both shares carry
		// one link.
		assertTrue(text.endsWith(share.getStringExtra("link_name")));

		screen.onUploadMore(null);
		Intent upload = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrandSelectActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(1, upload.getIntExtra("menu", 0));

		// Going to the dashboard also finishes this screen.
		screen.onDashboard(null);
		next(screen, DashboardActivity.class);
		assertTrue(screen.isFinishing());
	}
}
