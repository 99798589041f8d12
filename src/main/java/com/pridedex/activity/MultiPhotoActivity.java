/*
 * Runs a camera screen that captures several photos in turn and returns their file paths. A
 * capture goes through autofocus, when the device supports it, to jpegCallback, which keeps the
 * JPEG bytes in imageData and swaps the capture button for retake, add and done buttons. Add and
 * done both hand imageData to SaveImageTask, which writes a rotated JPEG and stores the path
 * returned by BitmapHelper.compressImage in imagesArr. It then either shows a cropped strip of the
 * shot and stays on the camera, or ends the activity with the path list. The camera is released in
 * onPause and reopened in onResume, and an accelerometer listener toggles a tilt overlay.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridedex.activity.camera2.BitmapHelper;
import com.pridedex.helpers.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements SensorEventListener so that onSensorChanged can drive the camFlatText overlay; the
 * listener is registered in onCreate and onResume and removed in onPause.
 */
public class MultiPhotoActivity extends Activity implements SensorEventListener {
	
	private String TAG = "SS MultiPhoto";
	
	/**
	 * Bytes of the most recent capture, set by jpegCallback. SaveImageTask writes them and
	 * setPreviewCut decodes them again for the strip, so they must stay set until the save has
	 * finished.
	 */
	private byte[] imageData;
	
	/**
	 * Decode options used only by setPreviewCut; the full-size decode in SaveImageTask uses the
	 * defaults.
	 */
	private BitmapFactory.Options options;
	
	private SensorManager senSensorManager;
  	private Sensor senAccelerometer;
	
  	private FrameLayout previewHolder;
  	private CameraPreview mPreview;
  	private Camera mCamera;
  	
  	private TextView testText;
  	private ImageView previewImage, mainPreview;
  	private LinearLayout laterLayout, mainPreviewLayout, hintLayout, hintLayout2;
	private RelativeLayout camFlatText;
  	private Button captureButton, retakeButton, addButton, doneButton;
  	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Paths of saved photos in capture order. The last entry is the one shown, and possibly
     * removed, during back-press review, and the whole list is returned under "image_paths".
     */
    private ArrayList<String> imagesArr;
    //Preview, result and accel sensor constants
    private static int PREVIEW_DP = 50;
    public static int SUCCESS_CODE = 204;
    /**
     * Bounds in degrees, inclusive, of the angle between gravity and the screen's z axis within
     * which camFlatText is shown; 0 means lying face up and 180 face down.
     */
    private static int MIN_INCLINATION = 13;
    private static int MAX_INCLINATION = 167;
    //boolean value for show added image or multiple
    private boolean showAddedImage = false;
  	
  	/**
  	 * Releases the camera, then closes with result code -2, the same code getCameraInstance uses
  	 * when the camera cannot be opened.
  	 */
  	public class CameraErrorCallback {
  		public void onCameraError() {
  			stopCamAndPreview();
  			setResult(-2);
  			finish();
  		}
  	}
  	
	/**
	 * The views must be looked up before setCamAndPreview, which adds the preview into
	 * previewHolder; the click listeners read mCamera and mPreview only when tapped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_photo_layout);
        
		//Create empty array for images
		this.imagesArr = new ArrayList<String>();
		
		//Get views from xml
		testText = (TextView)findViewById(R.id.testText);
		camFlatText = (RelativeLayout)findViewById(R.id.camFlatText);
		// Stays hidden until the first sensor event decides its visibility.
		camFlatText.setVisibility(View.GONE);
		previewImage = (ImageView)findViewById(R.id.previewImage);
		mainPreview = (ImageView)findViewById(R.id.mainPreview);
		mainPreviewLayout = (LinearLayout)findViewById(R.id.mainPreviewLayout);
		
		previewHolder = (FrameLayout) findViewById(R.id.camera_preview);
		laterLayout = (LinearLayout)findViewById(R.id.laterLayout);
		
		captureButton = (Button)findViewById(R.id.button_capture);
		retakeButton = (Button)findViewById(R.id.button_retake);
		addButton = (Button)findViewById(R.id.button_add);
		doneButton = (Button)findViewById(R.id.button_done);
		
		//Set camera and preview
		setCamAndPreview();
		
		captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// With autofocus, afCallback takes the picture only after a successful focus, and
            	// an exception from autoFocus is printed with no picture taken. Without it, the
            	// picture is taken at once.
            	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            		try{
            			mCamera.autoFocus(afCallback);
            		}catch(Exception e) {
            			e.printStackTrace();
            		}
            	}
            	else{
            		mCamera.takePicture(null, null, jpegCallback);
            	}
            }
        });
		
		// In normal mode this discards the unsaved shot in imageData. In back-press review mode
		// (mainPreviewLayout visible) the shown image is the last saved one, so its path is
		// dropped from imagesArr; the file already written stays on disk.
		retakeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//Remove added image
                mPreview.resetCam();
                captureButton.setVisibility(View.VISIBLE);
                laterLayout.setVisibility(View.GONE);
                if (mainPreviewLayout.getVisibility() == View.VISIBLE) {
                  	mainPreviewLayout.setVisibility(View.GONE);
                  	imagesArr.remove(imagesArr.size()-1);
                }
            }
        });
		
		// In review mode the reviewed photo is kept and the camera resumes. Otherwise the pending
		// shot is saved, and showAddedImage = true makes onPostExecute show its strip instead of
		// closing.
		addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mainPreviewLayout.getVisibility() == View.VISIBLE) {
                  	mPreview.resetCam();
                  	captureButton.setVisibility(View.VISIBLE);
                  	laterLayout.setVisibility(View.GONE);
                  	mainPreviewLayout.setVisibility(View.GONE);
            	}
            	else {
            		showAddedImage = true;
                	new SaveImageTask().execute(imageData);
            	}
            }
        });
		
		// In review mode nothing new is pending, so the list is returned directly. Otherwise the
		// pending shot is saved first, and onPostExecute returns the list with it included.
		doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mainPreviewLayout.getVisibility() == View.VISIBLE) {
                  	mainPreviewLayout.setVisibility(View.GONE);
                  	showSavedFiles();
            	}
            	else {
            		showAddedImage = false;
                	new SaveImageTask().execute(imageData);
            	}
            }
        });
		
		//Initialize options for ByteArray decoding before Bitmap creation
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        
        //Initialize sensor
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        
	  	//Hint overlays are dismissed by tapping them
	  	hintLayout = (LinearLayout)findViewById(R.id.hintLayout);
	  	hintLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	hintLayout.setVisibility(View.GONE);
            }
        });
	  	hintLayout2 = (LinearLayout)findViewById(R.id.hintLayout2);
	  	hintLayout2.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			hintLayout2.setVisibility(View.GONE);
            }
        });
	  }
	
	/**
	 * Camera.open() opens the first back-facing camera. On failure this sets result -2 and calls
	 * finish, but control still returns to setCamAndPreview.
	 */
	public Camera getCameraInstance(){
  		Camera c = null;
  		try {
  			c = Camera.open(); // attempt to get a Camera instance
  		}
  		catch (Exception e){
  			// Camera is not available (in use or does not exist): result -2 lets the caller's
  			// default camera take the picture.
  			setResult(-2);
  			finish();
  		}
  		// Returns null when the camera is in use or absent, and the screen is then closing.
  		// CameraPreview then receives null.
  		return c; // returns null if camera is unavailable
  	}
	
    /**
     * On a failed focus the user gets a toast and must tap capture again; no retry is made here.
     */
    AutoFocusCallback afCallback = new AutoFocusCallback() { 
        @Override 
        public void onAutoFocus(boolean success, Camera camera) { 
            if (success) { 
            	camera.takePicture(null, null, jpegCallback);
            } else {
                showToast("Could not focus, please try again");
            }
        } 
    };
	
	private PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// Only keeps the bytes; nothing is written to disk until add or done is tapped.
			imageData = data;
    		captureButton.setVisibility(View.GONE);
    		laterLayout.setVisibility(View.VISIBLE);
    		//Show the second hint at most twice
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MultiPhotoActivity.this);
    		// The counter persists in default preferences across launches: 0 becomes 1 and the
    		// hint shows, 1 becomes 2 and it shows, and from 2 on it stays hidden.
    		int noTimesShown = prefs.getInt("multi_help_shown", 0);
    		if (noTimesShown < 2) {
    			noTimesShown = noTimesShown + 1;
    			SharedPreferences.Editor editor = prefs.edit();
    			 editor.putInt("multi_help_shown", noTimesShown);
    			 editor.commit();
    			hintLayout2.setVisibility(View.VISIBLE);
    		}
		}
	};
	
	/**
	 * Crops the bottom strip of the rotated capture into the small preview. bitmaps keeps the
	 * unrotated decoded bitmap, not the strip, recycled once the strip is cut.
	 */
	private void setPreviewCut() {
		// Decodes imageData again rather than reading the saved file, so the strip shows the
		// capture as taken, not the output of compressImage.
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		Bitmap rotatedBMP = getRotatedBitmap(bmp, 90);
		bitmaps.add(bmp);
		int heightToCrop = getPxFromDP(PREVIEW_DP, rotatedBMP.getHeight());
		// The strip comes from the bottom: with a 1920px-high rotated image and a 162px crop,
		// yOffset is 1758 and rows 1758 to 1919 are kept.
		int yOffset = rotatedBMP.getHeight() - heightToCrop;
		Bitmap tmpBitmap = Bitmap.createBitmap(rotatedBMP, 0, yOffset, rotatedBMP.getWidth(), heightToCrop);
		previewImage.setImageBitmap(tmpBitmap);
		bmp.recycle();
		rotatedBMP.recycle();
	}
	
	/**
	 * On the done path this runs in onPostExecute, after the last path was added, so the returned
	 * list includes the final shot.
	 */
	private void showSavedFiles() {
		
		previewImage.setImageBitmap(null);
		Intent returnData = new Intent();
      	returnData.putStringArrayListExtra("image_paths", this.imagesArr);
      	setResult(Activity.RESULT_OK, returnData);
      	finish();
	}
	
	/**
	 * Creates the CAMERA_TEST folder under the public Pictures directory if needed. Names have
	 * one-second resolution, so two saves within the same second get the same path.
	 */
	private File getNewPictureFile() {
  		  File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
  		  File myDir = new File(sdDir, "CAMERA_TEST");
  		  myDir.mkdirs();
  		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  		  String date = dateFormat.format(new Date());
  		  String photoFile = "Picture_" + date + ".jpg";
  		  String filename = myDir.getPath() + File.separator + photoFile;
  		  return new File(filename);
  	}
	
	/**
	 * Returns the share of the image height matching a PREVIEW_DP strip, measured against the
	 * screen height minus that strip. For example, at density 2.0, 50dp is 100px; on a 1280px-high
	 * screen, 100/1180 ≈ 0.085, so a 1920px-high image gives 162.
	 */
	private int getPxFromDP(int dp, int imageHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
    	Resources r = getResources();
    	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    	int remainingHeight = (int)(dm.heightPixels - px);
    	float ratio = px / remainingHeight;
    	return (int) (ratio * imageHeight);
	}
	
	/**
	 * createBitmap shifts the rotated bounds back into view, so a 90° turn of a 1920×1080 bitmap
	 * gives a filtered 1080×1920 one.
	 */
	private Bitmap getRotatedBitmap(Bitmap bmp, int angle) {
    	Matrix matrix = new Matrix();
    	matrix.postRotate(angle);
    	return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
	
	/**
	 * Exceptions are printed. If CameraPreview's constructor throws, mPreview keeps its old value
	 * and nothing is added to previewHolder.
	 */
	private void setCamAndPreview() {
		try {
	    	  mCamera = getCameraInstance();
	    	  mPreview = new CameraPreview(this, mCamera);
	    	  previewHolder.addView(mPreview);
    	  }
		catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Stops the preview before releasing the camera, and nulls both fields so that onResume
	 * rebuilds them. mCamera must be non-null here; onPause checks this.
	 */
	private void stopCamAndPreview() {
		mCamera.stopPreview();
		mCamera.release();        
    	mCamera = null;
    	previewHolder.removeView(mPreview);
    	mPreview = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		// Both are null only after stopCamAndPreview, so the first onResume after onCreate keeps
		// the camera opened there.
		if (mCamera == null && mPreview == null) {
			setCamAndPreview();
		}
	}
	
	@Override
    protected void onPause() {
        // Stops sensor events while paused and frees the camera before super.onPause.
        senSensorManager.unregisterListener(this);
        if (mCamera != null) {
        	stopCamAndPreview();
        }
        super.onPause();
    }
	
	/**
	 * doInBackground writes and registers the file off the UI thread. onPostExecute then runs on
	 * the UI thread, resets the buttons and, according to showAddedImage, either shows the strip
	 * or returns the list.
	 */
	private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
	
		@Override
	    protected Void doInBackground(byte[]... data) {
			File outFile = getNewPictureFile();
			try {  
				Bitmap thePicture = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
				Matrix m = new Matrix();
    				
				// Rotates by 90°, the same angle setPreviewCut uses, and re-encodes at JPEG
				// quality 100 in memory before writing.
				m.postRotate(90);
    				Bitmap newBitmap = Bitmap.createBitmap(thePicture, 0, 0,
    						thePicture.getWidth(), thePicture.getHeight(), m, true);
    				ByteArrayOutputStream bos = new ByteArrayOutputStream();
    				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        		
				FileOutputStream outStream = new FileOutputStream(outFile);
				try {
				    outStream.write(bos.toByteArray());
				    outStream.flush();
				} finally {
				    outStream.close();
				}
			    Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length + " to " + outFile.getAbsolutePath());
			    imageData = data[0];
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		    catch (IOException e) {
				e.printStackTrace();
			}
			// The stored path is the one compressImage returns, while the gallery refresh is given
			// outFile.
			String filePath = BitmapHelper.compressImage(MultiPhotoActivity.this, outFile.getAbsolutePath());
		   	//res pathes to array
		   	imagesArr.add(filePath);
			BitmapHelper.refreshGallery(MultiPhotoActivity.this, outFile);
	          
	        return null;
	    }
		
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Left paused, the preview is gone; onResume builds a new one that starts by itself.
	        if (mPreview != null)
	        	mPreview.resetCam();
            captureButton.setVisibility(View.VISIBLE);
            laterLayout.setVisibility(View.GONE);
            // showAddedImage was set by the add or done listener just before execute.
            if (showAddedImage) {
				setPreviewCut();
			}
			else {
				showSavedFiles();
			}
	     }
	}
	
	private void showToast(final String text) {
    	runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MultiPhotoActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * Upright, gravity reads near (0, 9.81, 0), so g[2] becomes 0, the angle is 90 and the overlay
	 * shows; lying face up gives about (0, 0, 9.81), angle 0, hidden.
	 */
	public void onSensorChanged(SensorEvent sensorEvent) {
  		float[] g = sensorEvent.values.clone();
  		double norm_Of_g = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
  		// Normalize the accelerometer vector
  		g[0] = (float) (g[0] / norm_Of_g);
  		g[1] = (float) (g[1] / norm_Of_g);
  		g[2] = (float) (g[2] / norm_Of_g);
  		// A zero vector makes each component NaN, acos and toDegrees keep NaN, and Math.round
  		// returns 0, so the overlay hides.
  		int inclination = (int) Math.round(Math.toDegrees(Math.acos(g[2])));
  		if (inclination >= MIN_INCLINATION && inclination <= MAX_INCLINATION) {
  			camFlatText.setVisibility(View.VISIBLE);
  		}
  		else {
  			camFlatText.setVisibility(View.GONE);
  		}
  	}
	
	/**
	 * Accuracy changes are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
  	}
	
	/**
	 * Back first dismisses a visible hint, then enters review of the last saved photo if there is
	 * one, and only offers to exit when nothing was saved.
	 */
	@Override
    public void onBackPressed() {	
		if (hintLayout.getVisibility() == View.VISIBLE) {
			hintLayout.setVisibility(View.GONE);
		}
		else if (hintLayout2.getVisibility() == View.VISIBLE) {
			hintLayout2.setVisibility(View.GONE);
		}
		else if (this.imagesArr != null && this.imagesArr.size() > 0) {
			captureButton.setVisibility(View.GONE);
     		laterLayout.setVisibility(View.VISIBLE);
     		mainPreviewLayout.setVisibility(View.VISIBLE);
     		// Review reuses laterLayout: with mainPreviewLayout visible, retake drops this path,
     		// add returns to the camera and done returns the list. The live preview is stopped
     		// while the photo is shown.
     		mainPreview.setImageBitmap(BitmapFactory.decodeFile(imagesArr.get(imagesArr.size()-1)));
     		mCamera.stopPreview();
	    }
		else {
			createExitDialog();
        }
    }
	
	/**
	 * Yes calls finish without setResult, so the caller gets RESULT_CANCELED unless a result was
	 * set earlier; No only closes the dialog.
	 */
	private void createExitDialog() {
    	new AlertDialog.Builder(this).setTitle("Do you really want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
	}

}
