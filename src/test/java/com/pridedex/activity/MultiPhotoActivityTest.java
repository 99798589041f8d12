package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoActivityTest {

	private MultiPhotoActivity activity;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		activity = Robolectric.buildActivity(MultiPhotoActivity.class).setup().get();
		click(R.id.hintLayout);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void takePicture() {
		click(R.id.button_capture);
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
		assertEquals(2, paths.size());
		assertTrue(new File(paths.get(0)).exists());
		assertTrue(new File(paths.get(1)).exists());
	}

	@Test
	public void retakeInReviewDropsTheLastPage() {
		takePicture();
		click(R.id.button_add);

		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPreviewLayout).getVisibility());
		click(R.id.button_retake);

		takePicture();
		click(R.id.button_done);
		assertEquals(1, result().size());
	}
}
