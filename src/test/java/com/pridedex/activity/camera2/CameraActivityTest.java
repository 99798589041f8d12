/*
 * Drives CameraActivity in Robolectric: each test builds a fresh activity, feeds it JPEG files
 * written to the app cache as if a picture had just been taken, presses its buttons, and then
 * checks how the activity finished. Every step that posts work ends by idling the main looper, so
 * each click or hand-off has taken effect before the next assertion reads the activity's state.
 */
package com.pridedex.activity.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.pridedex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Camera2 capture can't be driven here (the shadow capture session delivers no image), so a
 * picture reaches CameraActivity through onImageClicked(path), as Camera2BasicFragment hands it
 * over.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

	/**
	 * Rebuilt by setUp before each test, so pages taken in one test never carry into another.
	 */
	private CameraActivity activity;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so its views and listeners
		// exist before any test touches them.
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// Work posted to the main looper runs only when it is idled here, so every helper that
		// clicks or hands over a picture calls this before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// A blank 300x400 bitmap compressed at quality 90 gives a real JPEG file; its content does
		// not matter, only that a file exists at the returned path.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void takePicture(String path) {
		activity.onImageClicked(path);
		idle();
	}

	@Test
	public void doneReturnsThePicture() throws Exception {
		String path = picture("page1.jpg");
		takePicture(path);
		click(R.id.button_done);

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result carries the kept paths in page order under the image_paths extra; one page
		// gives a one-element list.
		assertEquals(Arrays.asList(path), shadow.getResultIntent().getStringArrayListExtra("image_paths"));
	}

	@Test
	public void addKeepsPagesAndRetakeDropsOne() throws Exception {
		String first = picture("page1.jpg");
		takePicture(first);
		// After Add the preview TextureView is on screen again, ready for the next page.
		click(R.id.button_add);
		assertTrue(activity.findViewById(R.id.texture) instanceof TextureView);

		takePicture(picture("page2.jpg"));
		// Retake drops only the page just taken, so page2 goes while page1, kept by Add, stays;
		// page3 then becomes the second entry.
		click(R.id.button_retake);

		String third = picture("page3.jpg");
		takePicture(third);
		click(R.id.button_done);

		ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("image_paths");
		assertEquals(Arrays.asList(first, third), paths);
	}

	@Test
	public void noCameraEndsWithFailedResult() {
		TextureView texture = (TextureView) activity.findViewById(R.id.texture);
		// Calling the surface listener directly acts as if the preview surface became ready at
		// 480x640; with no camera to open, the activity finishes with RESULT_FAILED.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
		idle();

		assertTrue(activity.isFinishing());
		assertEquals(CameraActivity.RESULT_FAILED, shadowOf(activity).getResultCode());
	}
}
