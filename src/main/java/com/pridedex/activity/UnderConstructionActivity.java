/*
 * Shows the under-construction layout in a window without a title bar and does nothing else.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnderConstructionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.under_construction);
		super.onCreate(savedInstanceState);
	}
}
