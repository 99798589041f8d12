// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
// registry serves. Written from the app's calls only: a side menu laid over the activity's window,
// hidden at first, that toggle() shows and hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	private static final float MENU_WIDTH = 0.8f;

	/**
	 * Adds itself to the activity's decor view, so a later setContentView, which only replaces the
	 * content frame, leaves it in place.
	 */
	public SlidingMenu(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
		setWeightSum(1f);
		setVisibility(View.GONE);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu's content, at the left, 80% of the width and the full height.
	 */
	public void setMenu(View menu) {
		removeAllViews();
		addView(menu, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, MENU_WIDTH));
	}

	public void toggle() {
		setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}
}
