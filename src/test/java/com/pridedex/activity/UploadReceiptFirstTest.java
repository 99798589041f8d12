/*
 * Tests the first-receipt screen reached before registration. A receipt can be a camera photo, a
 * gallery image or a PDF. The screen previews it, keeps a resized copy under CAMERA_TMP, registers
 * the user with the backend and opens the dashboard. The Gallery provider answers media-store
 * queries so that gallery URIs resolve to a file written by the test. Every test starts with
 * registration reopened.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridedex.AppTestBase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadReceiptFirstTest extends AppTestBase {

	/** Stands in for the media store that a gallery pick's URI points into. */
	public static class Gallery extends ContentProvider {
		/**
		 * This is the file path that every query returns, whatever URI is asked for. It must be
		 * set before the pick is answered.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor holds a single row with only the DATA column, which is the column the
			// screen reads the picked file's path from.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void openRegistration() {
		// Passing null leaves no refusal message in place. The last test shows that a message
		// instead makes registration fail with that text.
		backend.closeRegistration(null);
	}

	/**
	 * Writes a 1000 by 800 JPEG at quality 90, creating the parent folders first. Calling it again
	 * on the same file overwrites the image.
	 */
	private static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Picks with the screen's button, and answers the picker with this result. */
	private static IntentForResult pick(UploadReceiptFirst screen, String button, Intent result) {
		// The button is found by its text, and the picker's own intent is answered so that the
		// screen's result handler runs.
		Fyda_First_ScreenTest.click(screen, button);
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, result);
		idle();
		return picker;
	}

	private static String savedReceipt(UploadReceiptFirst screen) throws Exception {
		// The stored preference is a JSON array of paths, and only its first entry is read.
		return new JSONArray(UploadReceiptFirst.getFirstReceiptImages(screen)).getString(0);
	}

	private static int width(String path) {
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Reading bounds only gives the stored width without decoding the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, size);
		return size.outWidth;
	}

	/** A document provider's PDF, served at the given content URI. */
	private static Intent document(String uri) {
		// The resolver serves these bytes when the URI is opened, so the screen can copy a
		// document with no real provider behind it.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(Uri.parse(uri), new ByteArrayInputStream("%PDF-1.4".getBytes()));
		return new Intent().setData(Uri.parse(uri));
	}

	private static boolean previewed(UploadReceiptFirst screen) {
		return ((ImageView) screen.findViewById(R.id.receipt_image)).getDrawable() != null;
	}

	@Test
	public void aPhotoConfirmedRegistersAndOpensTheDashboard() throws Exception {
		Fyda_First_Screen first = next(launch(SplashActivity.class, null), Fyda_First_Screen.class);
		Fyda_First_ScreenTest.click(first, "Upload a receipt");
		UploadReceiptFirst screen = next(first, UploadReceiptFirst.class);
		// Tapping the info overlay must hide it before the capture button is reached.
		screen.findViewById(R.id.infoScreen).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.infoScreen).getVisibility());

		// With both permissions granted, the capture button starts the camera intent directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(R.id.capture_image).performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write to EXTRA_OUTPUT and returns no data, so the test writes the
		// photo at that path before answering with a null intent.
		File shot = photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(previewed(screen));
		// The 1000 by 800 photo is copied at 500 wide.
		assertEquals(500, width(screen.fileNameToUpload));

		// Taken again in portrait (EXIF orientation 6): the upload copy is turned upright.
		ExifInterface exif = new ExifInterface(photo(shot).getPath());
		// Orientation 6 means the image must be turned 90 degrees. The 500 by 400 copy therefore
		// becomes 400 by 500, which is why the saved width below is 400.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		screen.findViewById(R.id.capture_image).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		// A gallery pick given up keeps the photo.
		Fyda_First_ScreenTest.click(screen, "Choose from gallery");
		// The cancelled pick must leave the rotated photo as the chosen receipt.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		assertEquals(400, width(savedReceipt(screen)));
		// Registering from this screen marks login as skipped, so the dashboard opens without a
		// login.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(screen)
				.getBoolean("login_skipped", false));
		DashboardActivity dashboard = next(screen, DashboardActivity.class);
		// The user code stored on the device must equal the backend's code for the registered
		// mobile number.
		assertEquals(backend.uCode(backend.userId(db().getMobileString())), db().getUCode());
		assertTrue(((GridView) dashboard.findViewById(R.id.gridViewCategorie)).getAdapter().getCount() > 0);
	}

	@Test
	public void aGalleryImageOrAPdfIsPreviewedAndSaved() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Gallery.path = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg")).getPath();
		UploadReceiptFirst screen = launch(UploadReceiptFirst.class, null);
		IntentForResult picker = pick(screen, "Choose from gallery",
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertTrue(previewed(screen));
		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		// The gallery file is copied into the CAMERA_TMP folder, so the saved path is not the
		// original cache path.
		assertTrue(savedReceipt(screen).contains(UploadReceiptFirst.CAMERA_TMP));

		// The file name has no extension, yet the saved copy must end in .pdf and exist on disk.
		File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "document_41");
		FileOutputStream out = new FileOutputStream(document);
		out.write("%PDF-1.4".getBytes());
		out.close();
		screen = launch(UploadReceiptFirst.class, null);
		pick(screen, "Choose a PDF", new Intent().setData(Uri.fromFile(document)));
		assertEquals(R.drawable.pdf, shadowOf(((ImageView) screen.findViewById(R.id.receipt_image))
				.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		assertTrue(savedReceipt(screen).endsWith(".pdf"));
		assertTrue(new File(savedReceipt(screen)).exists());

		screen = launch(UploadReceiptFirst.class, null);
		// A content URI with no file behind it must still be copied to a local file.
		pick(screen, "Choose a PDF", document("content://downloads/receipt.pdf"));
		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		assertTrue(new File(savedReceipt(screen)).exists());
	}

	@Test
	public void confirmWithNothingChosenAsksForAPhoto() {
		UploadReceiptFirst screen = launch(UploadReceiptFirst.class, null);
		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		assertEquals(screen.getString(R.string.select_image_text), ShadowToast.getTextOfLatestToast());
		// An empty preference and no database rows show that nothing was saved and no user was
		// registered.
		assertEquals("", UploadReceiptFirst.getFirstReceiptImages(screen));
		assertEquals(0, db().getRowCount());
	}

	@Test
	public void aRefusedRegistrationShowsTheServersMessage() {
		backend.closeRegistration("Sign-ups are paused");
		UploadReceiptFirst screen = launch(UploadReceiptFirst.class, null);
		pick(screen, "Choose a PDF", document("content://downloads/receipt.pdf"));
		screen.findViewById(R.id.btnConform_receipt).performClick();
		idle();
		// The server's message must reach an alert dialog unchanged; no user is stored and the
		// screen stays open.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Sign-ups are paused", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, db().getRowCount());
		assertFalse(screen.isFinishing());
	}
}
