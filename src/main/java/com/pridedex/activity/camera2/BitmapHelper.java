package com.pridedex.activity.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.pridedex.utilities.ScalingUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

	private static final int MAX_SIZE = 1024;
	private static final int QUALITY = 80;

	/**
	 * Writes a copy of the image, at most MAX_SIZE pixels on each side and JPEG quality QUALITY,
	 * beside it as "small_<name>" and returns that path. If the image can't be read or the copy
	 * can't be written, the given path is returned.
	 */
	public static String compressImage(Context context, String imagePath) {
		Bitmap bitmap = ScalingUtilities.decodeFile(imagePath, MAX_SIZE, MAX_SIZE, ScalingUtilities.ScalingLogic.FIT);
		if (bitmap == null)
			return imagePath;
		if (bitmap.getWidth() > MAX_SIZE || bitmap.getHeight() > MAX_SIZE)
			bitmap = ScalingUtilities.createScaledBitmap(bitmap, MAX_SIZE, MAX_SIZE, ScalingUtilities.ScalingLogic.FIT);
		File original = new File(imagePath);
		File small = new File(original.getParent(), "small_" + original.getName());
		try {
			FileOutputStream out = new FileOutputStream(small);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return imagePath;
		}
		return small.getAbsolutePath();
	}

	public static void refreshGallery(Context context, File file) {
		refreshGallery(context, file.getAbsolutePath());
	}

	/**
	 * Asks the media scanner to add the file to the gallery.
	 */
	public static void refreshGallery(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
	}
}
