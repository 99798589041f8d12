/*
 * Walks offers through the step screen: a poll, a quiz behind an article that unlocks after 5
 * seconds, a video, share links and audio. Each step enables finishStep only once it is done.
 * Finishing waits 2 seconds, then the screen closes with result code 2 while the backend fake
 * credits the user and stores the answers. Back first closes the side menu, then the help screen,
 * then asks before leaving. The offer opened from the welcome screen with no login takes its
 * answer to the login screen.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class Offer_Steps_ActivityTest extends AppTestBase {

	/** The offer screen as BrandDetailList opens it. */
	private static Offer_Steps_Activity offer(int offerId, int brandId, int userId) {
		// Ids go as string extras while the logo sizes go as ints.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Offer_Steps_Activity.class);
		intent.putExtra("offer_id", "" + offerId);
		intent.putExtra("brand_id", "" + brandId);
		intent.putExtra("brand_name", "Brand " + brandId);
		intent.putExtra("user_id", "" + userId);
		intent.putExtra("brandLogoWidth", 64);
		intent.putExtra("brandLogoHeight", 64);
		return launch(Offer_Steps_Activity.class, intent);
	}

	private static void pick(Activity screen, int option) {
		((LinearLayout) screen.findViewById(R.id.pollOptionsContainer)).getChildAt(option).performClick();
	}

	private static View option(Activity screen, int option) {
		// Each poll option row holds a buttonOpt view whose background shows whether it is
		// selected.
		return ((LinearLayout) screen.findViewById(R.id.pollOptionsContainer)).getChildAt(option).findViewById(R.id.buttonOpt);
	}

	private static boolean canFinish(Activity screen) {
		// finishStep being enabled is the sign that the current step is complete.
		return screen.findViewById(R.id.finishStep).isEnabled();
	}

	/** Finish, then the 2 s the screen waits before it closes. */
	private static void finishOffer(Offer_Steps_Activity screen) {
		// Passes the real button, unlike tests that pass null, then advances 2 s so the delayed
		// close runs.
		screen.mFinishStep(screen.findViewById(R.id.finishStep));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static ShadowVideoView video(Activity screen, int id) {
		return shadowOf((VideoView) screen.findViewById(id));
	}

	@Test
	public void pollOfferFromTheBrandIsFinishedAndCredited() {
		int userId = logIn("9811500001", 0);
		BrandDetailList brand = BrandDetailListTest.brand(61, userId);
		((GridView) brand.findViewById(R.id.gridViewAllOffers)).performItemClick(null, 0, 0);
		Offer_Steps_Activity screen = next(brand, Offer_Steps_Activity.class);
		// Brand 61's first offer is a three-option poll; finishing stays blocked until an option
		// is picked, and the no-action handler only toasts.
		assertEquals("How do you take your milk?",
				((TextView) screen.findViewById(R.id.textViewQuestion)).getText().toString());
		assertEquals(3, ((LinearLayout) screen.findViewById(R.id.pollOptionsContainer)).getChildCount());
		assertFalse(canFinish(screen));
		screen.mNoAction(null);
		assertEquals(screen.getString(R.string.finish_activity_first), ShadowToast.getTextOfLatestToast());

		pick(screen, 1);
		// Picking option 1 gives it the selected background and leaves option 0 plain; backgrounds
		// compare by constant state since each getDrawable builds a new object.
		assertEquals(screen.getDrawable(R.drawable.style_round_option_selected).getConstantState(),
				option(screen, 1).getBackground().getConstantState());
		assertEquals(screen.getDrawable(R.drawable.style_option_round).getConstantState(),
				option(screen, 0).getBackground().getConstantState());
		assertTrue(canFinish(screen));
		finishOffer(screen);
		// The poll pays 5, and the answer stored for offer 11 holds the chosen option's text in a
		// JSON array.
		assertEquals(5, backend.balance(userId));
		assertEquals("[\"Cold\"]|", backend.offerAnswers(userId, 11));
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
	}

	@Test
	public void quizRefusesAWrongAnswerAfterTheArticleIsRead() {
		int userId = logIn("9811500002", 0);
		Offer_Steps_Activity screen = offer(12, 61, userId);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textArticleLayout).getVisibility());
		assertFalse(screen.findViewById(R.id.nextStep).isEnabled());
		// nextStep stays disabled until 5 s of reading have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(screen.findViewById(R.id.nextStep).isEnabled());

		screen.mShowNextStep(null);
		pick(screen, 0);
		// A wrong option toasts and keeps the screen open; the right one then pays 8.
		screen.mFinishStep(null);
		assertEquals("Wrong Answer. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		pick(screen, 1);
		finishOffer(screen);
		assertEquals(8, backend.balance(userId));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void articleGoneBackToIsReadAgain() {
		Offer_Steps_Activity screen = offer(12, 61, logIn("9811500007", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		screen.mShowNextStep(null);
		// Going back to the article restarts its timer: 1 s later next is still off, and it
		// unlocks only after 5 s in all.
		screen.mShowPreviousStep(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.findViewById(R.id.nextStep).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(screen.findViewById(R.id.nextStep).isEnabled());
	}

	@Test
	public void offerTheServerDoesNotKnowOpensWithNoSteps() {
		// An offer id the backend does not know gives no steps, so nothing can be finished and the
		// screen stays open.
		Offer_Steps_Activity screen = offer(99, 61, logIn("9811500008", 0));
		assertFalse(canFinish(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void videoAndShareStepsUnlockOnTheResultOfTheirScreens() {
		int userId = logIn("9811500004", 0);
		Offer_Steps_Activity screen = offer(14, 62, userId);
		screen.findViewById(R.id.videoPlayButton).performClick();
		Intent youtube = shadowOf(screen).getNextStartedActivity();
		assertEquals(YouTubeVideoPlay.class.getName(), youtube.getComponent().getClassName());
		// The video step opens YouTubeVideoPlay with the offer's code; result code 3 back from it
		// enables finishing.
		assertEquals("PdxCrunch01", youtube.getStringExtra("youtube_code"));
		assertFalse(canFinish(screen));
		shadowOf(screen).receiveResult(youtube, 3, null);
		assertTrue(canFinish(screen));
		finishOffer(screen);
		assertEquals(6, backend.balance(userId));

		screen = offer(21, 65, userId);
		screen.shareLink(null);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareLinkMyFBActivityNew.class.getName(), share.getComponent().getClassName());
		// The share link arrives as an HTML anchor, and result code 4 back from the share screen
		// unlocks finishing.
		assertEquals("<a href=\"http://media.example/spark\">Spark Cola</a>", share.getStringExtra("link_name"));
		shadowOf(screen).receiveResult(share, 4, null);
		assertTrue(canFinish(screen));

		// a share given up closes the offer
		screen = offer(20, 63, userId);
		screen.shareLink(null);
		// A cancelled share closes the offer with the same result code 2 as a finished one.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
	}

	@Test
	public void audioStepUnlocksWhenPlayedThrough() {
		int userId = logIn("9811500005", 0);
		Offer_Steps_Activity screen = offer(15, 62, userId);
		screen.findViewById(R.id.audioPlayButton).performClick();
		idle();
		ShadowVideoView audio = video(screen, R.id.view_audio_advert);
		assertEquals("http://media.example/audio/crunchy_jingle.mp3", audio.getVideoURIString());
		assertEquals(ShadowVideoView.START, audio.getCurrentVideoState());

		// Firing onPrepared starts playback and three queued tasks let the time label update;
		// finishing still waits for the completion callback.
		audio.getOnPreparedListener().onPrepared(null);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 3; i++)
			looper.runOneTask();
		assertEquals("00:00:00", ((TextView) screen.findViewById(R.id.remainingAudioTime)).getText().toString());
		assertFalse(canFinish(screen));
		audio.getOnCompletionListener().onCompletion(null);
		assertTrue(canFinish(screen));
		finishOffer(screen);
		// The audio offer pays 4.
		assertEquals(4, backend.balance(userId));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backClosesTheMenuAndTheHelpThenAsksBeforeLeaving() {
		int userId = logIn("9811500006", 0);
		Offer_Steps_Activity screen = offer(13, 61, userId);
		// The menu key opens the side menu, and each back undoes one layer: menu, then infoScreen,
		// then a confirm dialog whose positive button leaves with no credit.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(sideMenu(screen).isMenuShowing());
		screen.onBackPressed();
		assertFalse(sideMenu(screen).isMenuShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.infoScreen).getVisibility());
		screen.onBackPressed();
		assertEquals(View.GONE, screen.findViewById(R.id.infoScreen).getVisibility());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(0, backend.balance(userId));
	}

	@Test
	public void firstOfferFromTheWelcomeScreenTakesItsAnswerToRegistration() {
		// With no login, the splash leads to the welcome screen, whose start button opens the
		// first offer without its title bar.
		Fyda_First_Screen welcome = next(launch(SplashActivity.class, null), Fyda_First_Screen.class);
		welcome.mStartEarningNow(null);
		Offer_Steps_Activity screen = next(welcome, Offer_Steps_Activity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.title_include_layout).getVisibility());
		assertEquals("Where do you shop most?",
				((TextView) screen.findViewById(R.id.textViewQuestion)).getText().toString());
		pick(screen, 2);
		screen.mFinishStep(null);

		// Finishing starts LoginActivity with amount 10, offer 19, brand 63, activity type "1" and
		// the poll answer as JSON but no quiz answer, records one first-offer row locally and
		// closes.
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(10, login.getIntExtra("first_offer_amount", 0));
		assertEquals(19, login.getIntExtra("offer_id", 0));
		assertEquals(63, login.getIntExtra("brand_id", 0));
		assertEquals("1", login.getStringExtra("activity_type"));
		assertEquals("[\"Online\"]", login.getStringExtra("poll_selection"));
		assertEquals(null, login.getStringExtra("given_answer"));
		assertEquals(1, new DatabaseHandler(screen).getRowCountFirstOffer());
		assertTrue(screen.isFinishing());
	}
}
