/*
 * Tests the video screen, which is given a video code in the youtube_code extra. The test reads
 * the player view's calls back from the log, and checks that the screen loads the video and
 * returns result 3. It also checks that a recoverable initialization failure shows a dialog and
 * initializes again when the screen is returned to.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeVideoPlayTest {

	private YouTubeVideoPlay activity;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeVideoPlay.class);
		intent.putExtra("youtube_code", "dQw4abc");
		// setup() takes the activity through create, start and resume, so the first initialize
		// call happens here.
		activity = Robolectric.buildActivity(YouTubeVideoPlay.class, intent).setup().get();
	}

	/** What the stand-in player view was asked to do. */
	private static List<String> playerCalls() {
		// Messages logged under the YouTubePlayerView tag are collected in the order they were
		// logged.
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayerView"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void playsTheGivenVideoAndReturnsWhenItEnds() {
		// Running the main looper's queued work is what loads the video and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(playerCalls().contains("loadVideo: dQw4abc"));
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
	}

	@Test
	public void recoverableFailureShowsDialogAndRetriesOnReturn() {
		YouTubePlayer.Provider provider = activity.getYouTubePlayerProvider();
		// SERVICE_MISSING is passed as the failure reason, and it must lead to a shown dialog.
		activity.onInitializationFailure(provider, YouTubeInitializationResult.SERVICE_MISSING);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Returning with request code 1 and RESULT_OK starts initialization again.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		int initializeCalls = 0;
		for (String call : playerCalls())
			if (call.equals("initialize"))
				initializeCalls++;
		// Two calls are expected: the first from setUp and the retry after the result.
		assertEquals(2, initializeCalls);
		assertEquals(3, shadowOf(activity).getResultCode());
	}
}
