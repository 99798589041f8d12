/*
 * Runs a capture loop that swaps a camera fragment and a preview fragment in R.id.container and
 * collects the accepted image paths. onImageClicked moves from camera to preview with a saved
 * path, and onPreviewDone moves back, adding the path for add or done. The done action finishes
 * with the collected list. currentFragment records which fragment is showing and drives
 * back-button handling. The result is RESULT_OK with an "image_paths" string list, or
 * RESULT_FAILED for the exit action.
 */
package com.pridedex.activity.camera2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import com.pridedex.activity.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CameraActivity extends Activity {

	private Camera2BasicFragment cameraFragment;
	private Camera2PreviewFragment previewFragment;
	/**
	 * Read by the preview fragment in its onViewCreated.
	 */
	public Size mPreviewSize;
	/**
	 * Grows across capture rounds and is only recreated in onCreate.
	 */
	private ArrayList<String> imagesArr;
	public static String ACTION_DONE = "action_done";
	public static String ACTION_RETRY = "action_retry";
	public static String ACTION_ADD = "action_add";
	public static String ACTION_EXIT = "action_exit";
	/**
	 * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
	 * can tell an exit apart.
	 */
	public static int RESULT_FAILED = -11;
	
	
	/**
	 * 1 means the camera fragment is showing and 2 the preview fragment; onBackPressed branches on
	 * it.
	 */
	private int currentFragment = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		imagesArr = new ArrayList<String>();


		if (cameraFragment == null) {
			cameraFragment = Camera2BasicFragment.newInstance();
		}
		// After recreation the fragment manager restores the container's fragment, so the camera
		// fragment is added only on a fresh start.
		if (null == savedInstanceState) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, cameraFragment)
					.commit();
		}

	}

	public void onImageClicked(String path){
		BitmapHelper.refreshGallery(this, path);
		currentFragment = 2;
		if (previewFragment == null) {
			previewFragment = Camera2PreviewFragment.newInstance();
		}
		// The path is set before the replace so the preview's onViewCreated can load it.
		previewFragment.setPreview(path);
		
		getFragmentManager().beginTransaction()
		.replace(R.id.container, previewFragment)
		.commit();
	}

	public void onPreviewDone(String action, String path){
		currentFragment = 1;
		// Only add and done keep the path; retry and exit add nothing.
		if (action.equalsIgnoreCase(ACTION_ADD) || action.equalsIgnoreCase(ACTION_DONE))
			imagesArr.add(path);
		
		if (action.equalsIgnoreCase(ACTION_EXIT))
			exitAndLaunchDefaultCam();
		
		// Done ends the activity with the list; every other action puts the camera fragment back
		// and passes it the path, which is null for retry.
		if (action.equalsIgnoreCase(ACTION_DONE))
			endAndReturnFiles();
		else{
			if (cameraFragment == null) {
				cameraFragment = Camera2BasicFragment.newInstance();
			}
			getFragmentManager().beginTransaction()
			.replace(R.id.container, cameraFragment)
			.commit();
			cameraFragment.setPreview(path);
		}
	}
	
	private void exitAndLaunchDefaultCam(){
		Intent returnData = new Intent();
		// The returned intent carries no extras; only the result code tells the caller what
		// happened.
		setResult(RESULT_FAILED, returnData);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Checked in order: a visible hint is hidden first, a preview without a hint acts as
		// retake, and only the camera screen without a hint asks to exit.
		if (currentFragment == 1 && cameraFragment.isHintVisible()) {
			cameraFragment.hideHint();
		} else if (currentFragment == 2 && previewFragment.isHintVisible())
			previewFragment.hideHint();
		else if (currentFragment == 2 && !previewFragment.isHintVisible())
			onPreviewDone(ACTION_RETRY, null);
		else{

			createExitDialog();

		}
	}

	private void createExitDialog(){
        new AlertDialog.Builder(this)
        .setTitle("Do you really want to exit?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
	}



	/**
	 * Scales an image height by the ratio of dp in pixels to the screen height left after it.
	 * Example: density 2 and dp 50 give px 100; a 1000-pixel screen leaves 900, ratio 0.111, so an
	 * image height of 900 returns 100.
	 */
	public int getPxFromDP(int dp, int currentImageHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		int remainingHeight = (int) (dm.heightPixels - px);
		float ratio = px/remainingHeight;

		return (int) (ratio * currentImageHeight);
	}

	public interface OnImageSavedListener{
		public void onImageSaved(String imagePath);
	}

	private void endAndReturnFiles(){
		Intent returnData = new Intent();
		// The caller reads the paths under the "image_paths" key, in the order they were accepted.
		returnData.putStringArrayListExtra("image_paths", imagesArr);
		setResult(RESULT_OK, returnData);
		finish();
	}

}
