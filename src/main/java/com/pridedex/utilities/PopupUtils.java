/*
 * Builds and shows a one-button Dialog from the generic_dialog layout, filling its gTitle and
 * gDesc views with the given text.
 */
package com.pridedex.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pridedex.activity.R;

public class PopupUtils {

	/**
	 * Shows the generic dialog with the given title and message; OK closes it.
	 */
	public static void createPopup(Activity activity, String title, String message) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.generic_dialog);
		dialog.setTitle(null);
		TextView gTitle = (TextView) dialog.findViewById(R.id.gTitle);
		gTitle.setText(title);
		TextView gDesc = (TextView) dialog.findViewById(R.id.gDesc);
		gDesc.setText(message);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// The listener closes over the final dialog, so OK dismisses this very instance.
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
