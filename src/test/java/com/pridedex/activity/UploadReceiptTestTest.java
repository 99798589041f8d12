/*
 * Tests the brand receipt upload screen. It covers camera pages, a gallery image, a PDF, the
 * legacy multi-photo camera, the fallback to the default camera and refusals. Each test uploads
 * through the screen and then reads the backend's stored bytes by receipt id, using the shared
 * helpers below.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.pridedex.AppTestBase;
import com.pridedex.activity.camera2.CameraActivity;
import com.pridedex.library.PostManager;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;
import com.pridedex.utilities.UrlConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadReceiptTestTest extends AppTestBase {

	@Before
	public void noUploadsRunning() {
		// The upload-in-progress state on BrandDetailList is static, so it is cleared here to keep
		// one test's upload from leaking into the next.
		BrandDetailList.uploading = null;
	}

	/** Writes a JPEG of the given size and returns its path. */
	static String picture(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	static String picture(String name) throws Exception {
		// 300 by 400 is small enough that the page is sent byte for byte unchanged, as the first
		// test checks.
		return picture(RuntimeEnvironment.getApplication().getCacheDir(), name, 300, 400);
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** The result that a camera returns: its pages under image_paths. */
	static Intent pages(String... paths) {
		return new Intent().putStringArrayListExtra("image_paths", new ArrayList<String>(Arrays.asList(paths)));
	}

	/** Answers the screen that the activity started for a result last, and returns its request. */
	static IntentForResult answer(Activity activity, int resultCode, Intent data) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		idle();
		return started;
	}

	/** The intent that BrandDetailList builds for its upload button. */
	static Intent uploadIntent(int userId, int brandId, String brandName) {
		// Every extra is sent as a string, so numeric ids are concatenated onto "".
		return new Intent(RuntimeEnvironment.getApplication(), UploadReceiptTest.class)
				.putExtra("user_id", "" + userId).putExtra("offer_id", "1")
				.putExtra("brand_id", "" + brandId).putExtra("brand_name", brandName)
				.putExtra(SSEventsManager.CONST_UPLOAD_FROM, SSEventsManager.CONST_UPLOAD_FROM_BRANDS);
	}

	/** The stand-in's latest receipt of the user for the brand (receipt_id, receipt_approved). */
	static JSONObject receiptOf(int userId, int brandId) {
		return new UserFunctions().getReceiptDetails(userId, brandId);
	}

	/** A receipt that the user uploaded earlier, straight to the stand-in; returns its id. */
	static int uploadedBefore(int userId, int brandId) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		cv.put("u_code", backend.uCode(userId));
		cv.put("brand_id", brandId);
		cv.put("image_0", "AAAA");
		return new JSONObject(PostManager.excutePost(UrlConstant.UPLOAD_TO_SERVER, cv)).getInt("receipt_id");
	}

	static void confirm(UploadReceiptTest upload) {
		upload.findViewById(R.id.btnConform_receipt).performClick();
		idle();
	}

	@Test
	public void photoForABrandIsUploadedAndHeldPending() throws Exception {
		int userId = logIn("9812200001", 0);
		DashboardActivity dashboard = dashboard();
		((GridView) dashboard.findViewById(R.id.gridViewCategorie)).performItemClick(null, 2, 2);
		SearchByBrandList bonus = next(dashboard, SearchByBrandList.class);
		((GridView) bonus.findViewById(R.id.gridViewBrand)).performItemClick(null, 0, 0);
		BrandDetailList brand = next(bonus, BrandDetailList.class);
		brand.findViewById(R.id.uploadReceiptLayout).performClick();
		UploadReceiptTest upload = next(brand, UploadReceiptTest.class);

		upload.findViewById(R.id.capture_image).performClick();
		String page = picture("receipt.jpg");
		IntentForResult camera = answer(upload, Activity.RESULT_OK, pages(page));
		// The default capture path starts CameraActivity and reads its pages from image_paths.
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

		upload.findViewById(R.id.btnConform_receipt).performClick();
		// Confirm is clicked without idling, so the upload is still running. A second tap on the
		// brand's upload button must then toast that it is in progress.
		assertTrue(BrandDetailList.getIsUploading(63));
		brand.findViewById(R.id.uploadReceiptLayout).performClick();
		assertEquals("Uploading receipt in progress...", ShadowToast.getTextOfLatestToast());

		// Idling finishes the upload, which clears the flag, toasts the pending message and closes
		// the screen with result 2.
		idle();
		assertFalse(BrandDetailList.getIsUploading(63));
		assertEquals("Receipt uploaded, waiting for approval", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
		assertEquals(2, shadowOf(upload).getResultCode());
		JSONObject receipt = receiptOf(userId, 63);
		assertEquals(0, receipt.getInt("receipt_approved"));
		// The stored receipt is still unapproved (0), and its image equals the page's file bytes
		// exactly.
		assertArrayEquals(bytes(page), backend.receiptImage(receipt.getInt("receipt_id")));

		// Once the brand screen gets result 2, a new upload is blocked with the next_receipt_after
		// plural for 24.
		shadowOf(brand).receiveResult(shadowOf(brand).getNextStartedActivityForResult().intent, 2, null);
		idle();
		brand.findViewById(R.id.uploadReceiptLayout).performClick();
		assertEquals(brand.getResources().getQuantityString(R.plurals.next_receipt_after, 24, 24),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryImageIsUploadedScaledDown() throws Exception {
		int userId = logIn("9812200002", 0);
		UploadReceiptTest upload = launch(UploadReceiptTest.class, uploadIntent(userId, 63, "Bonus offers"));
		final String photo = picture(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg", 1000, 800);
		Uri picked = Uri.parse("content://com.example.gallery/images/7");
		// The cursor answers only the DATA column, at index 0, and returns the photo's path for
		// it; any other column gives -1.
		shadowOf(upload.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return photo;
			}

			@Override
			public void close() {
			}
		});

		upload.findViewById(R.id.btnRe_upload_gallry_image_receipt).performClick();
		answer(upload, Activity.RESULT_OK, new Intent().setData(picked));
		confirm(upload);

		byte[] sent = backend.receiptImage(receiptOf(userId, 63).getInt("receipt_id"));
		Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// The 1000 by 800 picture arrives as 500 by 400.
		assertEquals(500, image.getWidth());
		assertEquals(400, image.getHeight());
	}

	@Test
	public void pdfFromADocumentProviderIsCopiedAndUploaded() throws Exception {
		int userId = logIn("9812200003", 0);
		UploadReceiptTest upload = launch(UploadReceiptTest.class, uploadIntent(userId, 63, "Bonus offers"));
		Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/42");
		byte[] pdf = "%PDF-1.4 receipt".getBytes("UTF-8");
		shadowOf(upload.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(pdf));

		// The PDF picker is called directly here, with a null view.
		upload.mUploadReceiptPDF(null);
		answer(upload, Activity.RESULT_OK, new Intent().setData(doc));
		confirm(upload);

		// The PDF bytes reach the backend unchanged, with no image processing.
		assertArrayEquals(pdf, backend.receiptImage(receiptOf(userId, 63).getInt("receipt_id")));
	}

	@Test
	public void uploadIsRefusedWithoutAnImageAndWhenTheServerRefuses() throws Exception {
		int userId = logIn("9812200004", 0);
		UploadReceiptTest upload = launch(UploadReceiptTest.class, uploadIntent(userId, 61, "Fresh Dairy"));
		// With no receipt chosen, confirm only toasts and the screen stays open.
		confirm(upload);
		assertEquals(upload.getString(R.string.select_image_text), ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());

		// No offer of the brand done yet: the stand-in refuses, and the brand stops uploading.
		upload.findViewById(R.id.capture_image).performClick();
		answer(upload, Activity.RESULT_OK, pages(picture("early.jpg")));
		confirm(upload);
		assertEquals("Complete 2 more offer(s) of Fresh Dairy to upload a receipt.", ShadowToast.getTextOfLatestToast());
		// After the refusal the brand is no longer marked as uploading, and -1 shows that no
		// receipt was stored for the user.
		assertFalse(BrandDetailList.getIsUploading(61));
		assertEquals(-1, backend.lastReceiptId(userId));
	}

	@Test
	public void inTheLegacyRangeMultiPhotoActivityTakesThePagesUploadedTogether() throws Exception {
		int userId = logIn("9812200005", 0);
		UploadReceiptTest upload = launch(UploadReceiptTest.class, uploadIntent(userId, 63, "Bonus offers"));
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed only for the click, so the screen chooses MultiPhotoActivity. The
		// finally block restores it so that later code sees the real value even if the click
		// throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", UploadReceiptTest.MAX_VERSION_REQUIRED);
		try {
			upload.findViewById(R.id.capture_image).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		String first = picture("page1.jpg");
		String second = picture(RuntimeEnvironment.getApplication().getCacheDir(), "page2.jpg", 200, 100);
		IntentForResult camera = answer(upload, Activity.RESULT_OK, pages(first, second));
		assertEquals(MultiPhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
		confirm(upload);

		// Both pages are stored under one receipt in the order they were taken, each with its
		// original bytes.
		List<byte[]> sent = backend.receiptImages(receiptOf(userId, 63).getInt("receipt_id"));
		assertEquals(2, sent.size());
		assertArrayEquals(bytes(first), sent.get(0));
		assertArrayEquals(bytes(second), sent.get(1));
	}

	@Test
	public void whenCameraActivityFailsTheDefaultCameraTakesThePhoto() throws Exception {
		int userId = logIn("9812200006", 0);
		UploadReceiptTest upload = launch(UploadReceiptTest.class, uploadIntent(userId, 63, "Bonus offers"));
		upload.findViewById(R.id.capture_image).performClick();
		// A RESULT_FAILED answer makes the screen ask for the CAMERA permission so that it can
		// fall back to the default camera.
		answer(upload, CameraActivity.RESULT_FAILED, new Intent());
		assertEquals(Manifest.permission.CAMERA, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 11 is passed back as the permission request's answer, and that grant starts
		// the system capture intent.
		upload.onRequestPermissionsResult(11, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		File folder = new File(Environment.getExternalStorageDirectory(), UploadReceiptFirst.CAMERA_TMP);
		// The default camera's output file, in the CAMERA_TMP folder under external storage, is
		// written before the capture is answered.
		picture(folder, "image.jpg", 800, 1000);
		IntentForResult camera = answer(upload, Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		confirm(upload);

		byte[] sent = backend.receiptImage(receiptOf(userId, 63).getInt("receipt_id"));
		// The 800 by 1000 picture is sent 500 high, so the 1000 side drops to 500, as in the
		// gallery test.
		assertEquals(500, BitmapFactory.decodeByteArray(sent, 0, sent.length).getHeight());
	}
}
