/*
 * Robolectric tests for the brand screen and its offers grid, each logging in a fresh number
 * against the backend stub. They cover done ticks and opening offer steps, liking, inviting,
 * reloads after returning from an offer, cell recycling in CustomAdapterViewAllOffers2, and the
 * checks before a receipt upload.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.AppTestBase;
import com.pridedex.adapter.CustomAdapterViewAllOffers2;
import com.pridedex.customobjects.OfferItem;
import com.pridedex.library.UserFunctions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BrandDetailListTest extends AppTestBase {

	/**
	 * BrandDetailList keeps its upload state in static fields, which outlive any one screen. So
	 * each test starts with no upload running and no receipt just uploaded.
	 */
	@Before
	public void noUploadRunning() {
		BrandDetailList.uploading = null;
		BrandDetailList.isReceiptJustUploaded = false;
	}

	/** The brand screen as SearchByBrandList opens it. */
	static BrandDetailList brand(int brandId, int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandDetailList.class);
		intent.putExtra("brand_id", "" + brandId);
		intent.putExtra("brand_name", "Brand " + brandId);
		intent.putExtra("cat_name", "Food & Drinks");
		intent.putExtra("user_id", "" + userId);
		intent.putExtra("brand_logo", "https://cdn.example/brand_data/logo.png");
		intent.putExtra("super_brand_logo", "https://cdn.example/brand_data/super.png");
		return launch(BrandDetailList.class, intent);
	}

	private static GridView offers(BrandDetailList screen) {
		return (GridView) screen.findViewById(R.id.gridViewAllOffers);
	}

	@Test
	public void offersShowTheirDoneTicksAndOpenTheirSteps() {
		int userId = logIn("9811400001", 0);
		// Offer 11 of brand 61 is done on the server before the screen loads, so only the cell at
		// position 0 is expected to show its tick.
		new UserFunctions().completeOffer(userId, 61, 11, 1, null, null);
		BrandDetailList screen = brand(61, userId);
		GridView grid = offers(screen);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE,
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.tickImage).getVisibility());
		assertEquals("Upload receipt and earn Rs. 20",
				((TextView) screen.findViewById(R.id.uploadReceiptLayout)).getText().toString());

		grid.performItemClick(null, 1, 1);
		Intent offer = started(screen, Offer_Steps_Activity.class);
		assertEquals("12", offer.getStringExtra("offer_id"));
		assertEquals("61", offer.getStringExtra("brand_id"));
		assertEquals("" + userId, offer.getStringExtra("user_id"));

		SlidingMenu menu = sideMenu(screen);
		// The menu key opens the side menu, and back while it shows only closes it; the screen
		// must not finish.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(menu.isMenuShowing());
		screen.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void likeAndUnlikeAreKept() {
		int userId = logIn("9811400002", 0);
		BrandDetailList screen = brand(64, userId);
		// The like handler is called directly, as a click on the heart would call it; idle lets
		// the posted result reach the screen before the toast is read.
		screen.mLikebrand(screen.findViewById(R.id.likeDislikeImage));
		idle();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

		// A freshly opened screen must read the like back from the server and show the filled
		// heart, and a second tap must undo it.
		BrandDetailList again = brand(64, userId);
		ImageView heart = (ImageView) again.findViewById(R.id.likeDislikeImage);
		assertEquals(R.drawable.heart_teal_new_32, shadowOf(heart.getDrawable()).getCreatedFromResId());
		again.mLikebrand(heart);
		idle();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.heart_new_32, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void likeAnsweredAfterTheScreenWentIsKept() {
		int userId = logIn("9811400005", 0);
		// A second controller is built from the first screen's intent so its lifecycle can be
		// driven; the first screen is used only for that intent.
		ActivityController<BrandDetailList> screen = Robolectric.buildActivity(BrandDetailList.class,
				brand(64, userId).getIntent()).setup();
		idle();
		screen.get().mLikebrand(null);
		// The screen is destroyed before idling, so the like's reply is handled after the activity
		// is gone, and its toast must still appear.
		screen.pause().stop().destroy();
		idle();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloadsKeepOneOfferIdPerCell() {
		BrandDetailList screen = brand(61, logIn("9811400006", 0));
		offers(screen).performItemClick(null, 0, 0);
		// Returning from the offer with result code 2 makes the screen reload its offers. Three
		// cells must still mean three offer ids, not new ids added on top of the old ones.
		shadowOf(screen).receiveResult(started(screen, Offer_Steps_Activity.class), 2, null);
		idle();
		assertEquals(3, screen.offerID.size());
	}

	@Test
	public void recycledOfferCellsShowOnlyTheirOwnIconTickAndBorders() {
		// Six items, with only the first one done. Views are passed back in as convertView to act
		// like a grid recycling its cells.
		List<OfferItem> items = new ArrayList<OfferItem>();
		String[] types = { "quiz", "video", "poll", "audio", "text_article", "poll" };
		for (int i = 0; i < types.length; i++)
			items.add(new OfferItem("" + i, types[i], i == 0));
		CustomAdapterViewAllOffers2 grid = new CustomAdapterViewAllOffers2(RuntimeEnvironment.getApplication(), items);
		View cell = grid.getView(0, null, null);
		cell = grid.getView(2, cell, null);
		// poll is kept from this cell and read again below. That holds only because the adapter
		// reuses the passed-in view rather than inflating a new one.
		ImageView poll = (ImageView) cell.findViewById(R.id.imageViewPoll);
		assertEquals(R.drawable.step_poll, shadowOf(poll.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.tickImage).getVisibility());

		// Reusing the same cell for video and then text_article must hide the icons shown before
		// and set the borders for item 4.
		cell = grid.getView(4, grid.getView(1, cell, null), null);
		assertEquals(View.GONE, poll.getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.imageViewVideo).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.imageViewArticle).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.rightBorder).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.bottomBorder).getVisibility());
		assertEquals(View.GONE, grid.getView(3, null, null).findViewById(R.id.bottomBorder).getVisibility());

		cell = grid.getView(0, cell, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.bottomBorder).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tickImage).getVisibility());
	}

	@Test
	public void inviteGetsTheLinkOnceAndSharesIt() {
		int userId = logIn("9811400003", 0);
		BrandDetailList screen = brand(61, userId);
		// The first share asks for the invite link and stores it under invite_link. On OK it
		// starts a chooser whose text ends with the link on its own line.
		screen.mShareBrand(null);
		idle();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.dialogButtonOK).performClick();
		idle();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String link = PreferenceManager.getDefaultSharedPreferences(screen).getString("invite_link", "");
		assertTrue(link.startsWith("https://invite.example/r/PD" + userId));
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));

		// the kept link is used from now on
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("invite_link", "https://invite.example/r/kept")
				.commit();
		// With a link already stored, sharing reuses it, and Cancel opens the Facebook share
		// screen with that link in link_name.
		screen.mShareBrand(null);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
		Intent facebook = started(screen, ShareLinkMyFBActivityNew.class);
		assertEquals("https://invite.example/r/kept", facebook.getStringExtra("link_name"));
	}

	@Test
	public void receiptUploadWaitsForEnoughOffersAndForLogin() {
		int userId = logIn("9811400004", 0);
		BrandDetailList screen = brand(62, userId);
		screen.findViewById(R.id.uploadReceiptLayout).performClick();
		idle();
		assertEquals("Complete at least 1 offer of this brand before you upload a receipt.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		// an offer done: coming back from it offers the upload
		offers(screen).performItemClick(null, 0, 0);
		Intent offer = started(screen, Offer_Steps_Activity.class);
		// The offer is completed on the server while the steps screen stands open; result code 2
		// on return should then raise the upload reminder.
		new UserFunctions().completeOffer(userId, 62, 14, 1, null, null);
		shadowOf(screen).receiveResult(offer, 2, null);
		idle();
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertEquals("Upload a receipt for this brand to earn Rs. 15!",
				((TextView) reminder.findViewById(R.id.title)).getText().toString());
		// The reminder's Cancel button, not OK, starts the receipt upload with the brand and user
		// ids.
		reminder.findViewById(R.id.dialogButtonCancel).performClick();
		Intent upload = started(screen, UploadReceiptTest.class);
		assertEquals("62", upload.getStringExtra("brand_id"));
		assertEquals("" + userId, upload.getStringExtra("user_id"));
		launch(UploadReceiptTest.class, upload);

		// a skipped login asks for the number first, then goes on to the upload
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("login_skipped", true).commit();
		// login_skipped is the same key as PrefsManager.LOGIN_SKIPPED. With it set, the tap shows
		// the number dialog and starts nothing until that dialog's OK is pressed.
		screen.findViewById(R.id.uploadReceiptLayout).performClick();
		idle();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		idle();
		started(screen, UploadReceiptTest.class);
	}
}
