/*
 * Lets a user attach a receipt image or PDF by camera, multi-photo capture, gallery pick or
 * document pick, shows a preview, and on confirm saves the chosen paths as a JSON array in default
 * shared preferences before registering a skip-login user in the background. onActivityResult is
 * the hub: each request code sets imagePath, fileNameToUpload, imageUploadPath and imageCaptured,
 * which mConfirmReceipt reads later. The decodeFile helper shrinks gallery and camera images into
 * the CAMERA_TEST folder on external storage, turning a 90-degree EXIF capture upright, and
 * rewrites fileNameToUpload to the path of the file it produced. LoginUser sends fixed profile
 * fields and, on a "1" success with a non-zero user id, stores the user in the local database and
 * opens the dashboard.
 */
package com.pridedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;
import com.pridedex.utilities.ScalingUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadReceiptFirst extends Activity {

	/**
	 * Shared-preference key under which mConfirmReceipt stores the JSON array of receipt paths;
	 * getFirstReceiptImages reads it back.
	 */
	public static String FIRST_RECEIPT					= "first_receipt";
	/** Temp dir for camera and scaled images. **/
	public static final String CAMERA_TMP 				= "CAMERA_TEST";
	/** Constants **/
	// Activity request codes (used for onActivityResult)
	protected static final int RESULT_CAPTURE_MULTI_PHOTO = 14;

	/**
	 * Request code for the gallery pick started by selectImage.
	 */
	private static final int RESULT_LOAD_IMAGE 			= 10;

	/**
	 * Request code for the document chooser started by selectPDF.
	 */
	private static final int RESULT_LOAD_PDF 			= 12;

	/**
	 * Request code for the system camera intent, used both directly and when MultiPhotoActivity
	 * returns -2.
	 */
	protected static final int ACTION_TAKE_CAMERA 		= 0;

	/**
	 * Request code matched in onRequestPermissionsResult to reopen the camera once permission is
	 * granted.
	 */
	final public int MY_PERMISSIONS_REQUEST_CAMERA = 11;

	/** Intent keys **/
	public static final String TAG_OFFER_ID="offer_id";
	public static final String TAG_USER_ID="user_id";
	public static final String TAG_BRAND_LOGO="brand_logo";

	public static final String TAG_OFFER_BRAND_ID="brand_id";
	public static final String TAG_OFFER_BRAND_NAME="brand_name";
	public static final String TAG_SUPER_BRAND_LOGO="super_brand_logo";
	public static final String TAG_OFFER_TITLE="offer_name";
	public static final String TAG_OFFER_START_DATE="offer_start_date";
	public static final String TAG_OFFER_END_DATE="offer_end_date";
	/**
	 * Boolean intent extra; when true, mConfirmReceipt only toasts and finishes instead of saving
	 * paths and logging in.
	 */
	public static final String TAG_OFFER_DUMMY_UPLOAD = "dummy_upload";

	String fileName;

	/**
	 * -1 means no existing receipt; onCreate replaces it only when the "receipt_id" extra parses
	 * as an integer.
	 */
	int receipt_id = -1;

	/** VARIABLES DECLARATIONS **/
	String image_id = "";
	
	int brand_id;

	String endDate;

	String startDate;

	/**
	 * Chooses the PDF placeholder drawable instead of a bitmap preview; set when the existing
	 * receipt or a gallery pick ends in "pdf".
	 */
	boolean isPDF = false;

	/**
	 * Source tag for the selected file, either "camera" or "gallery".
	 */
	String imageUploadPath;

	protected String brand_name;

	String offer_name;

	int offer_id;

	int user_id;

	/**
	 * Gate checked by mConfirmReceipt; set to true only after a result has produced a file.
	 */
	boolean imageCaptured;

	String textOnReceipt;

	boolean dummyUpload = false;
	
	/**
	 * EXIF orientation of the latest image; decodeFile and LoadImagesFromSDCard rotate by 90
	 * degrees only when it equals ORIENTATION_ROTATE_90.
	 */
	int orientation;

	int serverResponseCode = 0;

	/** Variables decleared **/

	RelativeLayout content;

	FrameLayout slideMenu;

	/**
	 * Path of the selected source image; for camera captures it is the fixed CAMERA_TEST/image.jpg
	 * that the camera intent writes to.
	 */
	String imagePath				= "";

	/**
	 * Starts as a bare "<millis>.jpg" name on each successful result and becomes an absolute path
	 * once decodeFile or the PDF copy has produced the file; mConfirmReceipt stores it when imgArr
	 * is empty.
	 */
	String fileNameToUpload;

	String receiptDetailsUrl;
	
	String uploadImagePath			= "";

	Button confirmReceipt;

	ImageView rescanReceipt;

	Button uploadFromGallery;

	ImageView receiptImage;
	
	ImageView captureImage;

	String upload_back;

	/**
	 * Written by LoadImagesFromSDCard on its background thread and shown in its onPostExecute.
	 */
	Bitmap mBitmap;
	
	Bitmap compressed;

	String offer_type;

	private String shareId;

	/**
	 * Sent with the skip registration; mConfirmReceipt sets it to 1 after saving the receipt
	 * paths.
	 */
	private int isFirstReceipt 		= 0;

	private String loginName 		= "first_name";
	private String lastName 		= "last_name"; 
	private String password; 
	/**
	 * The current milliseconds as text give each instance a distinct placeholder number, and
	 * emailId is built from it because Java runs field initialisers in declaration order; a
	 * successful LoginUser replaces it with the server's "mob_no".
	 */
	private String mobileNumber			= System.currentTimeMillis() + "";
	private String emailId 				= mobileNumber + "@mail.com";
	private String valid_gcm_id; 
	private String response_message; 
	private String response; 
	private String activity_type; 
	private String unique_code; 
	private String poll_selection; 
	private String given_answer;

	/**
	 * Paths returned by MultiPhotoActivity; when non-empty, mConfirmReceipt stores all of them
	 * instead of fileNameToUpload.
	 */
	protected ArrayList<String> imgArr;

	private ProgressDialog progressDialog;
	
	/**
	 * Created once in onCreate and reused by each LoadImagesFromSDCard run.
	 */
	private ProgressDialog uploadingDialog;

	static JSONObject jObj = null;
	static String json = null;
	BufferedReader reader;

	private Button _infoButton;

	Dialog receiptDialog;

	private RelativeLayout infoScreen;
	/**
	 * Camera intent kept by startCamera so onActivityResult can launch it when MultiPhotoActivity
	 * returns -2.
	 */
	private Intent defCamIntent;

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before content is set, so this call must precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_receipt_first_new);
		super.onCreate(savedInstanceState);

		// Runs DashboardActivity's loader setup before mSetLayout displays an image through
		// ImageLoader with DashboardActivity.options.
		DashboardActivity.imageLoaderInit(this);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
		infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);
		// The info overlay is shown first and is hidden by infoClickListener on the first tap.
		infoScreen.setVisibility(View.VISIBLE);
		infoScreen.setOnClickListener(infoClickListener);
		uploadingDialog = new ProgressDialog(this);

		try{
			// A missing or non-numeric "receipt_id" extra makes parseInt throw; the catch below
			// leaves receipt_id at -1, so no existing receipt is shown.
			receipt_id = Integer.parseInt(getIntent().getStringExtra("receipt_id"));
			if(receipt_id!=-1){
				image_id = "https://receipts.example/data/" + getIntent().getStringExtra("image_id");
				// The extension is the text after the last dot, so a name ending "scan.PDF" yields
				// "PDF", which matches case-insensitively and sets isPDF.
				if(image_id.split("\\.")[image_id.split("\\.").length-1].equalsIgnoreCase("pdf")){
					isPDF = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		/** New Intent Details to be gathered **/
		brand_id = 63;
		brand_name = "Bonus offers";
		try{
			user_id = 1;
			offer_id = 1;
		}catch(Exception e){
		}
		offer_name = "test";upload_back = "from_step";offer_type = "brands";

		startDate=getIntent().getStringExtra("offer_start_date");
		endDate=getIntent().getStringExtra("offer_end_date");

		dummyUpload = getIntent().getBooleanExtra(TAG_OFFER_DUMMY_UPLOAD, false);
		/** End -- new Intent details **/

		confirmReceipt = (Button) findViewById(R.id.btnConform_receipt);
		rescanReceipt = (ImageView) findViewById(R.id.btnRe_Conform_receipt);
		// The rescan control stays disabled until startCamera or a gallery result enables it.
		rescanReceipt.setEnabled(false);
		uploadFromGallery = (Button) findViewById(R.id.btnRe_upload_gallry_image_receipt);

		receiptDetailsUrl = "https://receipts.example/data/get_receipt_details.php";
		getReceiptDetails();

		mSetLayout();

	}

	private void getReceiptDetails() {
	}

	/**
	 * Binds the preview views; for an existing receipt it shows either the PDF placeholder or the
	 * first listed image loaded through ImageLoader.
	 */
	private void mSetLayout() {
		receiptImage = (ImageView) findViewById(R.id.receipt_image);

		if(receipt_id != -1){
			if(isPDF){
				receiptImage.setImageResource(R.drawable.pdf);
			}else{
				// Keeps only the first comma-separated entry, so "x/a.jpg,b.jpg" becomes
				// "x/a.jpg".
				image_id = image_id.split(",")[0];
				ImageLoader.getInstance().displayImage(image_id, receiptImage,
						DashboardActivity.options);
			}
		}

		captureImage = (ImageView) findViewById(R.id.capture_image);
	}

	/**
	 * Layout click handler that goes straight to the permission-checked system camera.
	 */
	public void mStartCamera(View v){
		startDefaultCamera();
	}

	private boolean checkCameraPermission() {
		// Both camera and external-storage write access are required, because the camera is told
		// to write its output into a folder on external storage.
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) 
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
				== PackageManager.PERMISSION_GRANTED;
	}

	//start device's default camera
	private void startDefaultCamera(){
		if(checkCameraPermission()){
		    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		    File file = new File(Environment.getExternalStorageDirectory() + "/" + CAMERA_TMP); 
		    if (!file.exists()) { 
		    	file.mkdirs(); 
		    } 
		    // The fixed name means each capture overwrites the previous one; the
		    // ACTION_TAKE_CAMERA result reads this same imagePath.
		    imagePath = Environment.getExternalStorageDirectory() + "/" + CAMERA_TMP + "/image.jpg";
		    File cameraFile = new File(imagePath);
		    Uri imageCameraUri = Uri.fromFile(cameraFile);
		    cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageCameraUri);
	
		    cameraIntent.putExtra("return-data", true);
	
		    startActivityForResult(cameraIntent, ACTION_TAKE_CAMERA);
		}else{
			// Without both permissions no camera starts; the request flow calls startDefaultCamera
			// again after a grant.
			requestCameraPermission();
		}
	}


	/**
	 * Shows the rationale dialog if the system reports that either permission was refused before;
	 * otherwise asks straight away.
	 */
	private void requestCameraPermission() {
		// Should we show an explanation?
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA) || 
				ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Show an explanation to the user *asynchronously* -- don't block
			// this thread waiting for the user's response! After the user
			// sees the explanation, try again to request the permission.

			showExplanation();

		} else {
			// No explanation needed, we can request the permission.
			showPermissionPopup();
		}
	}

	/**
	 * Requests only the permissions still missing: with camera granted and storage not, the array
	 * holds just WRITE_EXTERNAL_STORAGE.
	 */
	private void showPermissionPopup() {
		String[] perm = null;
		boolean isCam = false;
		boolean isStorage = false;
		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED){
			isCam = true;
		}
		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED){
			isStorage = true;
		}
		if(isCam && isStorage){
			perm = new String[]{android.Manifest.permission.CAMERA, 
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}else{
			// At most one of these two branches assigns, since the case where both are missing was
			// handled above.
			if(isCam){
				perm = new String[]{android.Manifest.permission.CAMERA};
			} 
			if(isStorage){
				perm = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
			}
		}
		ActivityCompat.requestPermissions(this,
				perm,
				MY_PERMISSIONS_REQUEST_CAMERA);
	}

	private void showExplanation() {
		// Explain why the permissions are needed, then request them again on "Allow".
		new AlertDialog.Builder(this)
		.setTitle("Required Permission")
		.setMessage("Hey, we need access to your Camera & Storage so that you can take a picture of the receipt. If you do not allow this permission, you won't be able to use this feature. Do you want to allow it now?")

		.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			// "Allow" reopens the system permission prompt.
			public void onClick(DialogInterface dialog, int which) { 
				showPermissionPopup();
			}
		})
		.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			// "Not now" only closes the dialog, leaving the camera unopened.
			public void onClick(DialogInterface dialog, int which) { 
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}

	/**
	 * Only grantResults[0] is checked, which is CAMERA whenever camera was missing;
	 * startDefaultCamera then rechecks both permissions and returns to requestCameraPermission if
	 * storage is still missing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CAMERA: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission granted: open the camera.
				startDefaultCamera();

			}
			return;
		}
		}
	}
	
	/**
	 * Chooses between the in-app MultiPhotoActivity and the system camera: within
	 * UploadReceiptTest's SDK range it probes the hardware with Camera.open and uses
	 * MultiPhotoActivity only if the probe succeeds.
	 */
	protected void startCamera() {
		rescanReceipt.setEnabled(true);

		Intent cameraIntent=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File file = new File(Environment.getExternalStorageDirectory() + "/" + CAMERA_TMP); 

		if (!file.exists()) { 
			file.mkdirs(); 
		} 

		imagePath = Environment.getExternalStorageDirectory() + "/" + CAMERA_TMP + "/image.jpg";
		File cameraFile = new File(imagePath);
		Uri imageCameraUri = Uri.fromFile(cameraFile);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageCameraUri);
		try{
			cameraIntent.putExtra("return-data", true);
			// Taken when MultiPhotoActivity ends with -2 because it could not open the camera.
			defCamIntent = cameraIntent;
			if(android.os.Build.VERSION.SDK_INT>=UploadReceiptTest.MIN_VERSION_REQUIRED && 
					android.os.Build.VERSION.SDK_INT<=UploadReceiptTest.MAX_VERSION_REQUIRED){
				Camera c = null;
				try {
					c = Camera.open();// attempt to get a Camera instance

				} catch (Exception e){
					// Camera is not available (in use or does not exist)
					e.printStackTrace();
				}

				if(c!=null){
					// Released at once so MultiPhotoActivity can open the camera itself.
					c.release();

					Intent it = new Intent(getApplicationContext(), MultiPhotoActivity.class);
					startActivityForResult(it, RESULT_CAPTURE_MULTI_PHOTO);
				}else{
					startActivityForResult(cameraIntent, ACTION_TAKE_CAMERA);
				}

			}else{

				startActivityForResult(cameraIntent, ACTION_TAKE_CAMERA);
			}
		}catch(ActivityNotFoundException e){
		}

		try {
			// startActivityForResult returns immediately, so this reads whatever file already sits
			// at imagePath; the ACTION_TAKE_CAMERA result reads the new capture's EXIF again.
			ExifInterface exif = new ExifInterface(imagePath);	
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);	
			System.out.println("EXIF VALUE "+""+orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each successful result gets a new millisecond-timestamp name such as "<millis>.jpg";
		// decodeFile uses it as the bare output file name in CAMERA_TEST. A cancelled pick keeps
		// the file already chosen.
		if(resultCode==RESULT_OK)
			fileNameToUpload = System.currentTimeMillis()+".jpg";
		// Multi-photo result: a single path becomes both imagePath and fileNameToUpload, while
		// several paths leave fileNameToUpload as the millis name because mConfirmReceipt then
		// stores imgArr instead.
		if(requestCode==RESULT_CAPTURE_MULTI_PHOTO && resultCode==RESULT_OK){

			imageUploadPath = "camera";

			imgArr = data.getStringArrayListExtra("image_paths");
			if(imgArr==null){
				showToast("Please try again",true);
			}else{
				imageCaptured = true;
				if(imgArr.size()<=1){
					imagePath = imgArr.get(0);
					fileNameToUpload = imagePath;
				}
			}
		
			if(imgArr!=null){
				// The preview always shows the first returned path.
				receiptImage.setImageBitmap(BitmapFactory.decodeFile(imgArr.get(0)));
			}
		}else if(requestCode==RESULT_CAPTURE_MULTI_PHOTO && resultCode==-2){
			// defCamIntent is set only in startCamera, which is the only method here that launches
			// MultiPhotoActivity.
			startActivityForResult(defCamIntent, ACTION_TAKE_CAMERA);
		}

		// Gallery result: the extension is taken from the URI path, so a content path such as
		// "/external/images/media/42" has no dot, yields the whole path as its "extension" and
		// goes to the image branch.
		if(requestCode==RESULT_LOAD_IMAGE && resultCode==RESULT_OK && null!=data){

			rescanReceipt.setEnabled(true);

			Uri selectedImage = data.getData();

			String path = "", extension = "";

			try {
				path = selectedImage.getPath();
				extension = path.split("\\.")[path.split("\\.").length-1];
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// A picked PDF is used directly by its path, with a placeholder preview and no
			// scaling.
			if(extension.equalsIgnoreCase("pdf")){
				isPDF = true;

				receiptImage.setImageBitmap(null);

				imagePath = path;
				fileNameToUpload = imagePath;
				imageUploadPath = "gallery";
				imageCaptured = true;

				receiptImage.setImageResource(R.drawable.pdf);
			}else{
				try {
					System.out.println("Selected Image is "+selectedImage);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
					String[] selectionArgsPdf = new String[]{ mimeType };

					Cursor cursor = null;

					if(extension.equalsIgnoreCase("pdf")){
						isPDF = true;
						cursor = getContentResolver().query(selectedImage, null, selectionMimeType, selectionArgsPdf, null);
					}else{
						cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
					}					
					cursor.moveToFirst();

					// The MediaStore DATA column gives the filesystem path that ExifInterface and
					// decodeFile need.
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imagePath = cursor.getString(columnIndex);
					
					try {
						ExifInterface exif = new ExifInterface(imagePath);	
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);	
						System.out.println("EXIF VALUE "+""+orientation);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// decodeFile writes a scaled copy into CAMERA_TEST under the bare
					// fileNameToUpload name and then sets fileNameToUpload to the absolute path of
					// the file to upload.
					decodeFile(imagePath,500,500,orientation);
					imagePath = Environment.getExternalStorageDirectory()+"/"+CAMERA_TMP+"/"+fileNameToUpload;
					cursor.close();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					System.out.println("Seleccted image path is "+imagePath);
					// Decodes from fileNameToUpload, which decodeFile has just pointed at either
					// the scaled copy or the original source.
					Bitmap imgBitmap =  BitmapFactory.decodeFile(fileNameToUpload);

					receiptImage.setImageBitmap(imgBitmap);
					
					imageUploadPath = "gallery";
					imageCaptured = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Camera result: the full-size capture at imagePath is scaled for upload, then loaded for
		// preview off the UI thread.
		if(requestCode==ACTION_TAKE_CAMERA && resultCode==RESULT_OK){
			System.out.println("Want to Upload");

			// The new capture's own EXIF decides whether the upload copy is turned upright.
			try {
				orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			}

			decodeFile(imagePath,500,500,orientation);

			imageUploadPath = "camera";
			imageCaptured = true;
			
			// LoadImagesFromSDCard decodes imagePath, the full-size capture, not the scaled copy.
			new LoadImagesFromSDCard().execute();
			
		}

		// Document-chooser result for PDFs or images.
		if (requestCode==RESULT_LOAD_PDF && resultCode==RESULT_OK && data!=null){

			Uri pickedUri = data.getData();

			// For content URIs the MIME type is only printed; it does not affect the branch below.
			if(pickedUri.toString().contains("content")){
				String mimeType = this.getContentResolver().getType(pickedUri);
				System.out.println(mimeType); // returns application/pdf if your file is .pdf
			}

			// A file URI whose name ends in pdf, png, jpg or jpeg is kept as a direct path; anything
			// else, such as any content URI, is copied into CAMERA_TEST first.
			if("file".equals(pickedUri.getScheme()) && (pickedUri.getLastPathSegment().endsWith("pdf") || 
					pickedUri.getLastPathSegment().endsWith("png") ||
					pickedUri.getLastPathSegment().endsWith("jpg") ||
					pickedUri.getLastPathSegment().endsWith("jpeg"))){
				receiptImage.setImageBitmap(null);

				imagePath = pickedUri.getPath();
				fileNameToUpload = imagePath;
				imageUploadPath = "gallery";
				imageCaptured = true;

				receiptImage.setImageResource(R.drawable.pdf);
			}else{
				// fileNameToUpload was set to "<millis>.jpg" by this RESULT_OK, so the copy is
				// named "<millis>.pdf".
				fileNameToUpload = fileNameToUpload.replace(".jpg", ".pdf");
				InputStream inputStr;
				try {
					inputStr = getContentResolver().openInputStream(pickedUri);
					File extFolder = new File(Environment.getExternalStorageDirectory() + "/" + CAMERA_TMP); 
					extFolder.mkdirs();
					File file = new File(extFolder, fileNameToUpload);
					OutputStream output = new FileOutputStream(file);
					try {
						try {
							// Copies in 1024-byte chunks until read returns -1 at end of stream.
							byte[] buffer = new byte[1024];
							int read;

							while ((read = inputStr.read(buffer)) != -1) {
								output.write(buffer, 0, read);
							}

							output.flush();

							imageUploadPath = "gallery";
							imageCaptured = true;
							receiptImage.setImageResource(R.drawable.pdf);
							// After the copy fileNameToUpload holds the absolute path, the same
							// form decodeFile leaves it in.
							fileNameToUpload = file.getAbsolutePath();

							showToast("File loaded...",true);	    	

						} finally {
							// The finally block closes both streams even when the copy fails; the
							// resulting IOException is reported by the toast below.
							output.close();
							inputStr.close();
						}
					} catch (IOException e) {
						showToast("Exception: "+e.getMessage(),true);
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					showToast("Exception: "+e.getMessage(),true);
					e.printStackTrace();
				} catch (IOException e) {
					showToast("Exception: "+e.getMessage(),true);
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns the path of the file to upload: if the decoded bitmap already fits the box it uses
	 * the source path; otherwise it scales with FIT, rotates a ROTATE_90 image, saves JPEG quality
	 * 100 into CAMERA_TEST and returns that file. Example: a decoded width of 800 exceeds 500, so
	 * a scaled copy is written.
	 */
	private String decodeFile(String imagePath,int DESIREDWIDTH, int DESIREDHEIGHT,int orientation) {
		String strMyImagePath = null;
		Bitmap scaledBitmap = null;
		try {
			// Part 1: Decode image
			Bitmap unscaledBitmap = ScalingUtilities.decodeFile(imagePath, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

			if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
				// Part 2: Scale image
				scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
			} else {
				unscaledBitmap.recycle();
				// Small images are uploaded as they are, so fileNameToUpload points at the source
				// file.
				fileNameToUpload = imagePath;
				return imagePath;
			}


			// Store to tmp file

			String extr = Environment.getExternalStorageDirectory().toString();

			File mFolder = new File(extr + File.separator +CAMERA_TMP);

			if (!mFolder.exists()) {
				mFolder.mkdir();
			}

			// fileNameToUpload must still be the bare name here, as onActivityResult sets it, so
			// the file lands directly in CAMERA_TEST.
			File f = new File(mFolder.getAbsolutePath(), fileNameToUpload);

			strMyImagePath = f.getAbsolutePath();

			if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			scaledBitmap.recycle();
		} catch (Throwable e) {
			// A Throwable before strMyImagePath is set, such as a failed decode, makes the method
			// return the source path and leave fileNameToUpload unchanged.
			e.printStackTrace();
		}

		if (strMyImagePath == null) {
			return imagePath;
		}
		
		// Turns the bare name into the same absolute path as strMyImagePath for mConfirmReceipt to
		// store.
		fileNameToUpload = Environment.getExternalStorageDirectory()+"/"+CAMERA_TMP+"/"+fileNameToUpload;
		
		return strMyImagePath;

	}

	/**
	 * Layout click handler that registers and logs in without saving any receipt paths.
	 */
	public void skipUpload(View v){
		skipLogin();
	}

	/**
	 * Saves the selected files as a JSON array, for example ["a.jpg","b.jpg"] from imgArr or a
	 * single-element array holding fileNameToUpload, then logs the event and registers.
	 */
	public void mConfirmReceipt(View v){
		System.out.println("Image path is... "+imagePath);
		if(!dummyUpload){
			if(imageCaptured){
				
				JSONArray images = new JSONArray();
				if(imgArr!=null && imgArr.size()>0){
					for (int i = 0; i < imgArr.size(); i++) {
						images.put(imgArr.get(i));
					}
				}else{
					images.put(fileNameToUpload);
				}

				if(savePreferences(FIRST_RECEIPT, images.toString())){

					// Set before skipLogin so LoginUser sends 1 as the first-receipt flag.
					isFirstReceipt = 1;

					SSEventsManager.logEventFirstOfferReceipt(this,user_id+"");

					skipLogin();
				}

			}else{
				showToast(getString(R.string.select_image_text),true);
			}
		}else{
			if(imageCaptured){
				showToast("Upload done...",true);
				finish();
			}else{
				showToast(getString(R.string.select_image_text),true);
			}
		}
	}
	
	/**
	 * Returns result code 2 to the caller, records "login_skipped" as true, and starts the
	 * background registration.
	 */
	private void skipLogin() {
		setResult(2);
		Log.d("Button", "Skip login");
		savePreferences("login_skipped",true);
		new LoginUser().execute();
	}

	/**
	 * Error dialog used by LoginUser for a server message; "OK" only closes it.
	 */
	private void showAlert(String message) {
		new AlertDialog.Builder(this)
		.setTitle("Error")
		.setMessage(message)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	/**
	 * String read from default shared preferences; LoginUser uses it for "android_id" with default
	 * "0".
	 */
	private String getPreferences(String key, String defValue){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return sharedPreferences.getString(key, defValue);
	}
	
	//Save shared prefs.
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the flag is stored before skipLogin starts LoginUser.
		editor.commit();
	}

	public void mReConfirmReceipt(View v){
		startDefaultCamera();
	}

	public void mSelectExistingReceipt(View v){

		// Opens MyReceipts with "menu" set to 1, clearing activities above it if it is already on
		// the stack.
		Intent myReceiptsIntent=new Intent(getApplicationContext(), MyReceipts.class);
		myReceiptsIntent.putExtra("menu", 1);
		myReceiptsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(myReceiptsIntent);
	}

	public void mUploadReceiptImageFromGallery(View v){
		selectImage();
	}

	public void mUploadReceiptPDF(View v){
		selectPDF();
	}

	private void selectImage(){

		// Picks from image content; the result arrives as RESULT_LOAD_IMAGE.
		Intent mUploadReceiptImageFromGalleryIntent = new Intent(Intent.ACTION_PICK);
		mUploadReceiptImageFromGalleryIntent.putExtra("gallary", "gallary");
		mUploadReceiptImageFromGalleryIntent.setType("image/*");
		startActivityForResult(mUploadReceiptImageFromGalleryIntent, RESULT_LOAD_IMAGE);

	}

	private void selectPDF(){
		Intent intent = new Intent();
		intent.setType("application/pdf"); 
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Chooser restricted to application/pdf; the result arrives as RESULT_LOAD_PDF.
		startActivityForResult(Intent.createChooser(intent, "Select PDF"), RESULT_LOAD_PDF);
	}

	public void mHome(View v){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		SSEventsManager.logActivityStart(this, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(this, this);
	}

	//Generic function to show a Toast
	protected void showToast(final String text, final boolean isTop){

		// Posting to the UI thread lets background code call this; isTop moves the toast to top
		// centre.
		runOnUiThread(new Runnable() {

			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				if(isTop){
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				toast.show();
			}
		});
	}

	/**
	 * commit's result is ignored, so this always returns true and mConfirmReceipt always continues
	 * to skipLogin.
	 */
	private boolean savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(UploadReceiptFirst.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		return true;

	}

	/**
	 * Returns the stored JSON array text, or "" when nothing has been saved.
	 */
	public static String getFirstReceiptImages(Context mContext) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getString(
				FIRST_RECEIPT, "");
	}
	
	/**
	 * Shows a progress dialog while the captured image is decoded in the background, then shows it
	 * in the preview, rotated when EXIF says ROTATE_90.
	 */
	private class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			uploadingDialog.setMessage(" Loading image from Sdcard..");
			uploadingDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			Uri uri = null;
			// A plain filesystem path parses to a URI with no scheme, and getPath returns the same
			// path.
			uri = Uri.parse(imagePath);  

			String path=uri.getPath();
			File f=new File(path);

			try {
				ExifInterface exif = new ExifInterface(path);	
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);	
				System.out.println("EXIF VALUE "+""+orientation);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				InputStream streamIn = new FileInputStream(f);
				mBitmap = decodeFile(f);

				streamIn.close();

			} catch (IOException e) {
				// cancel makes AsyncTask call onCancelled instead of onPostExecute.
				cancel(true);			
			}
			return null;
		}

		/**
		 * Two passes: the first reads only the dimensions, the second decodes with a power-of-two
		 * sample size.
		 */
		private Bitmap decodeFile(File f){
			Bitmap b = null;
			try {
				//Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.decodeStream(fis, null, o);
				try {
					fis.close();
				} catch (IOException e) {
				}

				// Double the sample size while both sides stay at least 1000px after halving
				int scale = 2;
				// A 4000x3000 image: with scale 2, 4000/2/2 = 1000 passes but 3000/2/2 = 750
				// fails, so scale stays 2 and decodes to 2000x1500; an 8000x6000 image reaches
				// scale 4 and also gives 2000x1500.
				while (o.outWidth / scale / 2 >= 1000 && o.outHeight / scale / 2 >= 1000) {
					scale *= 2;
				}

				//Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
				try {
					fis.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(Void unused) {
			uploadingDialog.dismiss();
			if(mBitmap!=null){
				System.out.println("Bitmap Width is "+mBitmap.getWidth());

				System.out.println("Bitmap Height is "+mBitmap.getHeight());

				// Only ROTATE_90 is turned; every other orientation is shown as decoded.
				if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap portraitBitmap = Bitmap.createBitmap(mBitmap, 0, 0,mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
					receiptImage.setImageBitmap(portraitBitmap);
					System.out.println("Inside Portrait image");
				}else{
					receiptImage.setImageBitmap(mBitmap);
					System.out.println("Inside landscape image");
				}
			}
		}

	}

	// Login user class
	public class LoginUser extends AsyncTask<String, String, String> {

		/**
		 * Registers a user from the fixed profile fields on a background thread and opens the
		 * dashboard on success.
		 */
		@Override
		protected void onPreExecute() {
			// Indeterminate, non-cancelable-looking progress dialog kept in the field so
			// onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(UploadReceiptFirst.this, "Please wait ...", "Loading ...", true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userFunction = new UserFunctions();

			valid_gcm_id = GCMHelper.getRegistrationId(UploadReceiptFirst.this);

			// Sends the profile fields, first-receipt flag, push registration id, install referrer
			// and source, and the stored "android_id".
			JSONObject json = userFunction.skipRegisterUser(loginName, lastName, mobileNumber, emailId, password,isFirstReceipt, valid_gcm_id,
					shareId,offer_id,brand_id,activity_type,poll_selection,given_answer,InstallerService.getReferrer(getApplicationContext()),InstallerService.getSource(getApplicationContext()),getPreferences("android_id", "0"));
			/**
			 * Checks for success message.
			 **/
			if (json != null) {

				try {

					// A missing key throws JSONException, which the catch absorbs, leaving any
					// fields already assigned.
					response = json.getString("success");

					// User fields are replaced only when "success" is "1".
					if (response.equalsIgnoreCase("1")) {
						user_id = Integer.parseInt(json.getString("user_id"));
						shareId = json.getString("share_id");
						mobileNumber = json.getString("mob_no");
						unique_code = json.getString("u_code");
					}
					System.out.println("User Id is "+user_id);
					response_message = json.getString("message");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Checks the same response on the UI thread: a zero user_id shows the login-failed
			// toast, while any other id is stored in DatabaseHandler before the dashboard opens
			// and this activity finishes.
			if ("1".equalsIgnoreCase(response)) {	
				progressDialog.dismiss();
				if(user_id==0){
					progressDialog.dismiss();
					showToast(getString(R.string.login_login_failed),true);
				}else{
					DatabaseHandler helper = new DatabaseHandler(UploadReceiptFirst.this);
					helper.addUser(mobileNumber, user_id+"", shareId, unique_code);

					Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
					startActivity(i);

					finish();

				}
				// The terms-popup flag is saved whenever the response was "1", whether or not
				// user_id was zero.
				savePreferences(SplashActivity.TERMS_POPUP_SHOWN, true);
			}else{
				progressDialog.dismiss();
				// A server message is shown in an alert; without one a generic failure toast
				// appears.
				if(response_message!=null){
					showAlert(response_message);
				}else{
					showToast(getString(R.string.login_register_failed),true);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Activates app event logging on resume, paired with the deactivation in onPause.
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	View.OnClickListener infoClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Hides the info overlay shown at start by onCreate.
			infoScreen.setVisibility(View.GONE);
		}
	};

}
