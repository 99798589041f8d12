// Stand-in for the YouTube Android Player API's initialization result
// (com.google.android.youtube.player.YouTubeInitializationResult), which no registry serves. Written
// from the callers only: the stand-in view always initializes, so it never hands out a failure.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS(false), SERVICE_MISSING(true);

	private final boolean mUserRecoverable;

	private YouTubeInitializationResult(boolean userRecoverable) {
		mUserRecoverable = userRecoverable;
	}

	public boolean isUserRecoverableError() {
		return mUserRecoverable;
	}

	/** A plain dialog naming the error; the request code is unused by the stand-in. */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("YouTube player: " + name())
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
