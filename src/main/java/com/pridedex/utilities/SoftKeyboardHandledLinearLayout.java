package com.pridedex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root LinearLayout that reports the soft keyboard: with adjustResize the window shrinks when
 * the keyboard comes up and grows back when it goes, so a height change of more than 100dp in
 * onSizeChanged is taken as the keyboard showing or hiding.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	private static final int MIN_KEYBOARD_DP = 100;
	private SoftKeyboardVisibilityChangeListener listener;

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0 || w != oldw)
			return;
		int minDiff = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > minDiff)
			listener.onSoftKeyboardShow();
		else if (h - oldh > minDiff)
			listener.onSoftKeyboardHide();
	}
}
