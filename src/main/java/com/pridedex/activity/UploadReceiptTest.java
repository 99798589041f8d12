package com.pridedex.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.pridedex.activity.camera2.CameraActivity;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.PostManager;
import com.pridedex.utilities.SSEventsManager;
import com.pridedex.utilities.UrlConstant;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Uploads a receipt for a brand (or several, under "multi_brands"). The capture and choice of
 * the receipt's images are UploadReceiptFirst's; confirming sends them to the server and closes
 * with result 2 while the upload goes on.
 */
public class UploadReceiptTest extends UploadReceiptFirst {

	/** The SDK range in which the legacy multi-page camera (MultiPhotoActivity) is used. **/
	public static int MIN_VERSION_REQUIRED = 14;
	public static int MAX_VERSION_REQUIRED = 20;

	private String multiBrands;
	private String uploadedFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		brand_id = Integer.parseInt(intent.getStringExtra(TAG_OFFER_BRAND_ID));
		brand_name = intent.getStringExtra(TAG_OFFER_BRAND_NAME);
		offer_id = Integer.parseInt(intent.getStringExtra(TAG_OFFER_ID) == null ? "1"
				: intent.getStringExtra(TAG_OFFER_ID));
		offer_name = intent.getStringExtra(TAG_OFFER_TITLE);
		offer_type = intent.getStringExtra("offer_type");
		upload_back = intent.getStringExtra("upload_back");
		multiBrands = intent.getStringExtra("multi_brands");
		uploadedFrom = intent.getStringExtra(SSEventsManager.CONST_UPLOAD_FROM);
		user_id = new DatabaseHandler(this).getJustUserID();
	}

	/**
	 * Above the legacy range the camera2 multi-page camera takes the pages; in it,
	 * UploadReceiptFirst's camera picks MultiPhotoActivity.
	 */
	@Override
	public void mStartCamera(View v) {
		if (android.os.Build.VERSION.SDK_INT > MAX_VERSION_REQUIRED) {
			startActivityForResult(new Intent(getApplicationContext(), CameraActivity.class),
					RESULT_CAPTURE_MULTI_PHOTO);
		} else {
			startCamera();
		}
	}

	/** CameraActivity ends with RESULT_FAILED when it can't take the pages: the default camera takes over. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CAPTURE_MULTI_PHOTO && resultCode == CameraActivity.RESULT_FAILED) {
			mReConfirmReceipt(null);
		}
	}

	@Override
	public void mConfirmReceipt(View v) {
		if (!imageCaptured) {
			showToast(getString(R.string.select_image_text), true);
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		if (imgArr != null && imgArr.size() > 0) {
			paths.addAll(imgArr);
		} else {
			paths.add(fileNameToUpload);
		}
		new UploadReceipt(paths).execute();
		setResult(2);
		finish();
	}

	/**
	 * Posts the receipt's files, base64-encoded as image_0 … image_n, and marks
	 * the brand as uploading until the server answers.
	 */
	private class UploadReceipt extends AsyncTask<Void, Void, JSONObject> {

		private ArrayList<String> paths;

		UploadReceipt(ArrayList<String> paths) {
			this.paths = paths;
		}

		@Override
		protected void onPreExecute() {
			BrandDetailList.addUploading(brand_id);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			ContentValues cv = new ContentValues();
			cv.put("user_id", user_id);
			cv.put("u_code", new DatabaseHandler(getApplicationContext()).getUCode());
			cv.put("brand_id", brand_id);
			cv.put("offer_id", offer_id);
			cv.put("receipt_id", receipt_id);
			if (multiBrands != null) {
				cv.put("multi_brands", multiBrands);
			}
			try {
				for (int i = 0; i < paths.size(); i++) {
					File file = new File(paths.get(i));
					byte[] bytes = new byte[(int) file.length()];
					FileInputStream in = new FileInputStream(file);
					try {
						int read = 0;
						while (read < bytes.length) {
							read += in.read(bytes, read, bytes.length - read);
						}
					} finally {
						in.close();
					}
					cv.put("image_" + i, Base64.encodeToString(bytes, Base64.NO_WRAP));
				}
				return new JSONObject(PostManager.excutePost(UrlConstant.UPLOAD_TO_SERVER, cv));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			boolean success = json != null && "1".equals(json.optString("success"));
			BrandDetailList.removeUploading(brand_id, success);
			if (success) {
				SSEventsManager.logEventUploadedReceipt(getApplicationContext(), brand_name,
						uploadedFrom, "" + user_id);
			}
			String message = json != null ? json.optString("message") : "Upload failed, please try again.";
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
