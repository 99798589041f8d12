/*
 * Runs a camera2 capture flow inside CameraActivity. onResume opens the camera once the
 * TextureView's surface exists, the device callback then builds a session holding both the preview
 * surface and a JPEG ImageReader, and the capture button sends a still request to that reader.
 * onPause closes the session, device and reader, and the opened callback checks the reader so that
 * a camera finishing its open afterwards is dropped. The hint overlay and the strip of the
 * previous page outlive view recreation through hintHidden and previewPath.
 */
package com.pridedex.activity.camera2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridedex.activity.R;
import com.pridedex.helpers.DirectoryHelper;
import com.pridedex.utilities.ScalingUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera screen of CameraActivity: a camera2 preview in a TextureView and a capture button.
 * A picture is written as a JPEG and its path handed to CameraActivity.onImageClicked. A camera
 * that can't be opened ends the activity through onPreviewDone(ACTION_EXIT). The camera's
 * callbacks run on the main thread (null handlers).
 */
@SuppressLint("NewApi")
public class Camera2BasicFragment extends Fragment implements View.OnClickListener {

	/**
	 * Height in dp of the strip cut from the last page; it is passed with the bitmap's height to
	 * CameraActivity.getPxFromDP to get the strip's height in pixels.
	 */
	private static final int PREVIEW_DP = 50;

	private TextureView textureView;
	private LinearLayout hintLayout;
	private ImageView previewImage;
	/**
	 * Kept in the fragment rather than the view, so onViewCreated hides the hint again when the
	 * view is rebuilt.
	 */
	private boolean hintHidden = false;
	/**
	 * Path of the last kept page; when set, onViewCreated redraws its strip.
	 */
	private String previewPath;

	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	private ImageReader imageReader;
	private Size previewSize;
	/**
	 * Written into JPEG_ORIENTATION of each still; it is 90 when the camera reports no
	 * orientation.
	 */
	private int sensorOrientation;

	public static Camera2BasicFragment newInstance() {
		return new Camera2BasicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		textureView = (TextureView) view.findViewById(R.id.texture);
		view.findViewById(R.id.button_capture).setOnClickListener(this);
		hintLayout = (LinearLayout) view.findViewById(R.id.hintLayout);
		hintLayout.setOnClickListener(this);
		if (hintHidden)
			hintLayout.setVisibility(View.GONE);
		previewImage = (ImageView) view.findViewById(R.id.previewImage);
		if (previewPath != null)
			showPreviewStrip();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the surface already exists, the listener's available callback would not come for it,
		// so the camera is opened directly.
		if (textureView.isAvailable())
			openCamera(textureView.getWidth(), textureView.getHeight());
		else
			textureView.setSurfaceTextureListener(surfaceTextureListener);
	}

	@Override
	public void onPause() {
		// Releases the session, device and reader; the nulled imageReader is what onOpened uses to
		// drop a camera that finishes opening afterwards.
		closeCamera();
		super.onPause();
	}

	public boolean isHintVisible() {
		return hintLayout.getVisibility() == View.VISIBLE;
	}

	public void hideHint() {
		hintHidden = true;
		hintLayout.setVisibility(View.GONE);
	}

	/**
	 * The last page kept: the bottom strip of it is shown over the preview, as a guide for the
	 * next page. Null (a retake) keeps the strip of the page before.
	 */
	public void setPreview(String path) {
		if (path != null)
			previewPath = path;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.hintLayout:
				hideHint();
				break;
			case R.id.button_capture:
				takePicture();
				break;
			default:
				break;
		}
	}

	private void showPreviewStrip() {
		// Decoded to fit 512x512 so only a small bitmap is held; a file that can't be decoded
		// leaves the strip as it was.
		Bitmap bmp = ScalingUtilities.decodeFile(previewPath, 512, 512, ScalingUtilities.ScalingLogic.FIT);
		if (bmp == null)
			return;
		// The strip is at least one pixel high, since createBitmap needs a positive height; it is
		// the bottom heightToCrop rows at full width.
		int heightToCrop = Math.max(1, ((CameraActivity) getActivity()).getPxFromDP(PREVIEW_DP, bmp.getHeight()));
		previewImage.setImageBitmap(Bitmap.createBitmap(bmp, 0, bmp.getHeight() - heightToCrop, bmp.getWidth(), heightToCrop));
	}

	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			openCamera(width, height);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	};

	/**
	 * Opens the first back camera (or the first camera there is), with an ImageReader for JPEGs
	 * of its largest size and the smallest preview size that covers the view.
	 */
	private void openCamera(int width, int height) {
		CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = manager.getCameraIdList();
			// With no camera at all the activity exits; otherwise the first id is the fallback
			// when no back-facing lens is found.
			if (ids.length == 0) {
				exitCamera();
				return;
			}
			String cameraId = ids[0];
			for (String id : ids) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					cameraId = id;
					break;
				}
			}
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			// With Integer.MAX_VALUE as the minimum no size qualifies, so chooseSize returns the
			// largest JPEG size.
			Size largest = chooseSize(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE, Integer.MAX_VALUE);
			// At most two images can be acquired at once; onImageAvailable closes each one right
			// after copying its bytes.
			imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
			imageReader.setOnImageAvailableListener(onImageAvailableListener, null);
			// The long side is passed first and the short side second, so a 1080x1920 portrait
			// view asks for at least 1920x1080, the landscape form in which the sizes are compared
			// here.
			previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), Math.max(width, height), Math.min(width, height));
			((CameraActivity) getActivity()).mPreviewSize = previewSize;
			Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			sensorOrientation = orientation == null ? 90 : orientation;
			// The open is asynchronous; stateCallback continues it on the main thread.
			manager.openCamera(cameraId, stateCallback, null);
		} catch (CameraAccessException | SecurityException e) {
			// A SecurityException is thrown when the camera permission is missing; either failure
			// ends the screen.
			e.printStackTrace();
			exitCamera();
		}
	}

	/**
	 * The smallest size at least width x height, or the largest size when none is.
	 */
	private static Size chooseSize(Size[] choices, int width, int height) {
		// Example: with choices 640x480, 1280x720 and 1920x1080, a request for 1000x700 gives
		// 1280x720. A request for 2000x1500 fits none, so 1920x1080, the largest area, is
		// returned.
		Size best = null;
		Size largest = choices[0];
		for (Size size : choices) {
			// Areas are computed as long so that width times height can't overflow an int.
			long area = (long) size.getWidth() * size.getHeight();
			if (area > (long) largest.getWidth() * largest.getHeight())
				largest = size;
			if (size.getWidth() >= width && size.getHeight() >= height
					&& (best == null || area < (long) best.getWidth() * best.getHeight()))
				best = size;
		}
		return best != null ? best : largest;
	}

	private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(CameraDevice camera) {
			// Closed in onPause while it was opening.
			if (imageReader == null) {
				camera.close();
				return;
			}
			cameraDevice = camera;
			createPreviewSession();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			// Unlike onError, a disconnect does not end the activity.
			camera.close();
			cameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			cameraDevice = null;
			exitCamera();
		}
	};

	private void createPreviewSession() {
		try {
			SurfaceTexture texture = textureView.getSurfaceTexture();
			// Sets the preview stream to previewSize; the TextureView stretches it to its own
			// bounds.
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
			Surface surface = new Surface(texture);
			final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(surface);
			builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			// Both surfaces must be in the session so that takePicture's request can later target
			// the reader.
			cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {

						@Override
						public void onConfigured(CameraCaptureSession session) {
							// The camera may have been closed in onPause before configuration
							// finished.
							if (cameraDevice == null)
								return;
							captureSession = session;
							try {
								// The repeating request keeps the preview running; it has no
								// capture callback and no handler.
								session.setRepeatingRequest(builder.build(), null, null);
							} catch (CameraAccessException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							exitCamera();
						}
					}, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
			exitCamera();
		}
	}

	private void takePicture() {
		// Ignored until the preview session is configured, and again after closeCamera.
		if (captureSession == null)
			return;
		try {
			CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			builder.addTarget(imageReader.getSurface());
			builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
			// The JPEG arrives through onImageAvailableListener on the reader, not through a
			// capture callback.
			captureSession.capture(builder.build(), null, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the JPEG to a new file under Pictures and hands its path to the activity.
	 */
	private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {

		@Override
		public void onImageAvailable(ImageReader reader) {
			// A JPEG image has its bytes in a single plane; the image is closed before the file
			// write, which frees its slot in the reader.
			Image image = reader.acquireNextImage();
			ByteBuffer buffer = image.getPlanes()[0].getBuffer();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			image.close();
			File file = DirectoryHelper.getImageFileName();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// On a write failure nothing is handed to the activity, so no page is added.
				return;
			}
			((CameraActivity) getActivity()).onImageClicked(file.getAbsolutePath());
		}
	};

	private void closeCamera() {
		// Each object is nulled after closing, so a repeated call does nothing and onOpened finds
		// the reader gone.
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
	}

	/**
	 * Called when there is no camera, on access errors and device errors, and when the session
	 * setup fails.
	 */
	private void exitCamera() {
		((CameraActivity) getActivity()).onPreviewDone(CameraActivity.ACTION_EXIT, null);
	}
}
