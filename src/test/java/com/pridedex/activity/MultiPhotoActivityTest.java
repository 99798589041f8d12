/*
 * Drives the multi-page photo capture screen under Robolectric and checks what it hands back.
 * setUp builds and resumes the activity with background tasks run inline, then each test clicks
 * capture, add, done, retake or back. Tests check the result code, the list of saved file paths in
 * the result intent, and which layouts are visible. The takePicture helper dismisses a second hint
 * only when it shows. A camera shadow whose open throws lets one test see the outcome when the
 * camera cannot be opened.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoActivityTest {

	/** A camera that another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Replacing the static open makes every Camera.open call throw in a test that names this
		 * shadow, so the activity meets an unavailable camera from its first start.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private ActivityController<MultiPhotoActivity> controller;
	private MultiPhotoActivity activity;

	@Before
	public void setUp() {
		// Running each submitted task on the calling thread makes background saves finish inside
		// the click that starts them, so later assertions can find their files.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		// setup() runs create, start and resume; the hintLayout click then clears the first hint
		// before any test acts.
		controller = Robolectric.buildActivity(MultiPhotoActivity.class).setup();
		activity = controller.get();
		click(R.id.hintLayout);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, so state is settled before the
		// next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void takePicture() {
		click(R.id.button_capture);
		// Clicked only when visible, so the same helper works whether or not a capture brings up
		// this hint.
		if (activity.findViewById(R.id.hintLayout2).getVisibility() == View.VISIBLE)
			click(R.id.hintLayout2);
	}

	private ArrayList<String> result() {
		return shadowOf(activity).getResultIntent().getStringArrayListExtra("image_paths");
	}

	@Test
	public void addAndDoneReturnTheSavedPages() {
		takePicture();
		click(R.id.button_add);
		takePicture();
		click(R.id.button_done);

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		ArrayList<String> paths = result();
		// Two pages were captured, so two paths come back and both files must exist on disk.
		assertEquals(2, paths.size());
		assertTrue(new File(paths.get(0)).exists());
		assertTrue(new File(paths.get(1)).exists());
		// Reads the private bitmaps field reflectively: after done, one bitmap is still held and
		// it has been recycled.
		ArrayList<Bitmap> kept = ReflectionHelpers.getField(activity, "bitmaps");
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).isRecycled());
	}

	@Test
	public void aSaveEndingWhileAwayKeepsThePage() {
		takePicture();
		// Clicked without idling, so the work add posted is still queued when the screen pauses;
		// idling after pause lets it complete while the activity is away, and the page must still
		// count in the result.
		activity.findViewById(R.id.button_add).performClick();
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		takePicture();
		click(R.id.button_done);
		assertEquals(2, result().size());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraInUseHandsOverToTheDefaultCamera() {
		assertTrue(activity.isFinishing());
		// The screen finishes during setUp, and the test expects result code -2 when the camera
		// cannot be opened.
		assertEquals(-2, shadowOf(activity).getResultCode());
	}

	@Test
	public void retakeInReviewDropsTheLastPage() {
		takePicture();
		click(R.id.button_add);

		// Back from review returns to the live preview, seen as mainPreviewLayout becoming
		// visible; retake then drops the page added before, so one more capture leaves a single
		// path.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPreviewLayout).getVisibility());
		click(R.id.button_retake);

		takePicture();
		click(R.id.button_done);
		assertEquals(1, result().size());
	}
}
